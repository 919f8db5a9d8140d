/*
 * A thin wrapper over one private SharedPreferences file, syrira_session, that is read and written
 * as longs.
 */
package com.syrira.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences, private to the app.
 */
public class SecurePreferences {

	private static final String PREFS_FILE = "syrira_session";

	private final SharedPreferences mPreferences;

	public SecurePreferences(Context ctx) {
		mPreferences = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		// commit writes synchronously, so the value is stored when putLong returns.
		mPreferences.edit().putLong(key, value).commit();
	}
}
