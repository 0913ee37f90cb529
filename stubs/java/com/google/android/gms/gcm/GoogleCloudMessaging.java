// Stand-in for Google Play services' GoogleCloudMessaging (GCM): registration gives a registration id
// made here, from the sender id and a random UUID; no message service is reached.
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private GoogleCloudMessaging() {
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	public String register(String senderId) throws IOException {
		return senderId + ":" + UUID.randomUUID();
	}
}
