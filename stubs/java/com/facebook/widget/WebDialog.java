// Stand-in for the Facebook SDK 3 WebDialog (the feed share dialog). show() posts nothing anywhere:
// it records itself as the last dialog shown and calls the completion listener on the main thread
// with a Bundle holding a "post_id", as a finished share would. A test reads getLastShown().getParams().
package com.facebook.widget;

import java.util.UUID;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static WebDialog lastShown;

	private final Bundle params;
	private final OnCompleteListener listener;

	private WebDialog(Bundle params, OnCompleteListener listener) {
		this.params = params;
		this.listener = listener;
	}

	public void show() {
		lastShown = this;
		final Bundle values = new Bundle();
		values.putString("post_id", UUID.randomUUID().toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values, null);
			}
		});
	}

	/** The dialog shown last, or null while none has been shown. */
	public static WebDialog getLastShown() {
		return lastShown;
	}

	/** The parameters the dialog was built with ("name", "description", "link", "picture"...). */
	public Bundle getParams() {
		return params;
	}

	public static class FeedDialogBuilder {

		private final Bundle params;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.params = parameters;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(params, listener);
		}
	}
}
