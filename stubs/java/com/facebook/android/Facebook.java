// Stand-in for the Facebook SDK's older com.facebook.android.Facebook object. The local sign-in goes
// through Session, so this one only accepts the app's calls.
package com.facebook.android;

import android.content.Intent;

public class Facebook {

	public Facebook(String appId) {
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}
}
