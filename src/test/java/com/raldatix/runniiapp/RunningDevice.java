package com.raldatix.runniiapp;

import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device as the app (built for API 19) finds it, where Robolectric is stricter than the platform for such an
 * app: the platform keeps the GPS status listeners and implicit service intents working for apps that target
 * API 19, while Robolectric refuses them whatever the app's target.
 */
public class RunningDevice {

	/** The location service; satellites come from satellites(...), as the GPS engine would report them. */
	@Implements(LocationManager.class)
	public static class Gps extends ShadowLocationManager {
		private final Set<GpsStatus.Listener> gpsStatusListeners = new LinkedHashSet<>();
		private GnssStatus satellites = new GnssStatus.Builder().build();

		@Implementation
		@Override
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			gpsStatusListeners.add(listener);
			return true;
		}

		@Implementation
		@Override
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			gpsStatusListeners.remove(listener);
		}

		@Implementation
		protected GpsStatus getGpsStatus(GpsStatus status) {
			return GpsStatus.create(satellites, 0);
		}

		/** The GPS engine reports satellites with the given signal-to-noise ratios. */
		public void satellites(float... snr) {
			GnssStatus.Builder b = new GnssStatus.Builder();
			for (int i = 0; i < snr.length; i++)
				b.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, snr[i], 45f, 90f, true, true, true, false, 0f,
						false, 0f);
			satellites = b.build();
			for (GpsStatus.Listener l : gpsStatusListeners) l.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}

	/** A context: an implicit service intent is refused only for apps that target API 21 and above, as the platform does. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class Services extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP)
				super.validateServiceIntent(service);
		}
	}
}
