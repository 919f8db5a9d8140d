/*
 * Reads the activity's current orientation from its resource configuration on each call and caches
 * nothing.
 */
package com.cyverel.sdk.util;

import android.app.Activity;

/**
 * 屏幕信息
 */
public class Screen {

	/**
	 * @return Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
	 */
	public static int getScreenOrient(Activity activity) {
		return activity.getResources().getConfiguration().orientation;
	}
}
