// Stands in for the Facebook 3.x SDK (a sign-in service): what the SDK may log.
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
