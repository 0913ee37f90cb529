// Stand-in for the Facebook SDK 3 LoginButton, a button that layouts hold. A click opens the active
// Session for the local user and then runs the listener given to setOnClickListener, as the SDK's
// button does after its own handling. The session status callback is called on the main thread, so
// a status callback that the app's listener sets is the one that gets the opened session.
package com.facebook.widget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.SessionState;

public class LoginButton extends Button {

	private OnClickListener onClickListener;
	private Session.StatusCallback sessionStatusCallback;

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (getText().length() == 0) {
			setText("Log in with Facebook");
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Session.openActiveSession(getContext(), true, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						if (sessionStatusCallback != null) {
							sessionStatusCallback.call(session, state, exception);
						}
					}
				});
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
	}

	public void setReadPermissions(List<String> permissions) {
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		onClickListener = l;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		sessionStatusCallback = callback;
	}
}
