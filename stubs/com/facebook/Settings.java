// Stands in for the Facebook 3.x SDK (a sign-in service): its settings; logs what it is given
// under the tag "Facebook".
package com.facebook;

import android.util.Log;

public final class Settings {

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		Log.i("Facebook", "addLoggingBehavior " + behavior);
	}
}
