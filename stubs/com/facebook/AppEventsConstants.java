// Stands in for the Facebook 3.x SDK (a sign-in service): app event names and parameters.
package com.facebook;

public class AppEventsConstants {

	public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
	public static final String EVENT_PARAM_LEVEL         = "fb_level";
}
