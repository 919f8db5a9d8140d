/*
 * Static values shared SDK-wide: the activity for string lookups, and the log switch.
 */
package com.cyverel.sdk.define;

import android.app.Activity;

/**
 * SDK全局变量
 */
public class WholeVariable {
	public static Activity activity;
	public static Boolean logFlag = false;
}
