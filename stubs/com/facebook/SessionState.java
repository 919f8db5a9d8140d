// Stands in for the Facebook 3.x SDK (a sign-in service): the states of a Session.
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED,
	CLOSED
}
