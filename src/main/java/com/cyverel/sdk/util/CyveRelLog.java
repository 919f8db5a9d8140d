package com.cyverel.sdk.util;

import android.util.Log;

import com.cyverel.sdk.define.WholeVariable;

/**
 * SDK日志, written only when WholeVariable.logFlag is set.
 */
public class CyveRelLog {

	public static void i(String tag, String msg) {
		if (WholeVariable.logFlag) {
			Log.i(tag, msg);
		}
	}
}
