package com.syrira.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class DeviceUuidFactory {

	private static final String PREFS_FILE      = "syrira_device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	/**
	 * Reads the kept UUID; on the first call makes one from ANDROID_ID (a random one when there is
	 * none) and keeps it, so it stays the same for this install.
	 */
	public DeviceUuidFactory(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if ( id != null ) {
			uuid = UUID.fromString(id);
		} else {
			String androidId = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			uuid = TextUtils.isEmpty(androidId)
					? UUID.randomUUID()
					: UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
