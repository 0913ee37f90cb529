// Stand-in for the Facebook SDK 3 Response: the Graph reply handed to a Request callback next to the
// parsed object. The app reads nothing from it.
package com.facebook;

public class Response {

	Response() {
	}
}
