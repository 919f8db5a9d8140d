// Stands in for the Facebook 3.x SDK (a sign-in service): its error.
package com.facebook;

public class FacebookException extends RuntimeException {
}
