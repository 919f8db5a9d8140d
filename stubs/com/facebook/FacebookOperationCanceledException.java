// Stands in for the Facebook 3.x SDK (a sign-in service): the user cancelled.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
