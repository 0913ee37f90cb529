// Stand-in for Google Play services analytics' HitBuilders: the builders of the hits that a Tracker
// accepts. A hit is the map of the fields set on its builder.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {

		public Map<String, String> build() {
			return new HashMap<String, String>();
		}
	}

	public static class EventBuilder {

		private final Map<String, String> fields = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			fields.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			fields.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			fields.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return fields;
		}
	}
}
