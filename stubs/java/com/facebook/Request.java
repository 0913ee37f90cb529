// Stand-in for the Facebook SDK 3 Request: the "/me" Graph request. It answers with the local user,
// whose id and name are the system properties "facebook.user.id" and "facebook.user.name", and calls
// the callback on the main thread, as the SDK does.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final GraphUserCallback callback;

	private Request(GraphUserCallback callback) {
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	public void executeAsync() {
		final String id = System.getProperty("facebook.user.id", "100000000000001");
		final String name = System.getProperty("facebook.user.name", "Local User");
		final GraphUser user = new GraphUser() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}
		};
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(user, new Response());
			}
		});
	}
}
