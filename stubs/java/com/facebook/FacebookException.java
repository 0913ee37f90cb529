// Stand-in for the Facebook SDK 3 FacebookException: the error type that WebDialog's
// OnCompleteListener receives. The local stand-ins never report an error.
package com.facebook;

public class FacebookException extends RuntimeException {
}
