package com.syrira.sdk.log;

import android.util.Log;

import com.syrira.sdk.agent.Constants;

public class Logger {

	private static LogLevel sLevel = LogLevel.INFO;

	public static void setLevel(LogLevel level) {
		sLevel = level;
	}

	/**
	 * Printed under Constants.LOG_TAG unless the level is NONE.
	 */
	public static void info(String msg) {
		if ( sLevel != LogLevel.NONE ) {
			Log.i(Constants.LOG_TAG, msg);
		}
	}
}
