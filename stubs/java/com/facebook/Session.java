// Stand-in for the Facebook SDK 3 Session: a sign-in service for one local user. Opening a session
// needs no login screen; it opens at once and calls the status callback on the main thread, as the
// SDK does. The user's id and name are settings, read by Request (see Request.newMeRequest).
package com.facebook;

import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final String accessToken = UUID.randomUUID().toString();
	private final SessionState state = SessionState.OPENED;

	private Session() {
	}

	/** The session opened last, or null while none has been opened. */
	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Opens the active session (or keeps the one already open) and posts callback.call to the main
	 * looper.
	 */
	public static Session openActiveSession(Context context, boolean allowLoginUI, final StatusCallback callback) {
		if (activeSession == null) {
			activeSession = new Session();
		}
		final Session session = activeSession;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(session, session.state, null);
			}
		});
		return session;
	}

	/** No login screen is ever started, so no activity result belongs to the session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
