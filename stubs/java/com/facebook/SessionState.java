// Stand-in for the Facebook SDK 3 SessionState: the state a Session reports to its StatusCallback.
// The local sign-in only ever opens a session, so OPENED is the one state it reports.
package com.facebook;

public enum SessionState {
	OPENED
}
