// Stands in for the AppsFlyer SDK (an ad attribution service): it logs what it is given under the
// tag "AppsFlyer" and sends nothing anywhere.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyer";
	private static AppsFlyerLib instance = null;

	private AppsFlyerLib() {}

	public static AppsFlyerLib getInstance() {
		if ( instance == null ) {
			instance = new AppsFlyerLib();
		}
		return instance;
	}

	public void startTracking(Application application, String devKey) {
		Log.i(TAG, "startTracking " + application.getPackageName() + " devKey=" + devKey);
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		Log.i(TAG, "trackEvent " + eventName + " " + eventValues);
	}

	public void setCustomerUserId(String id) {
		Log.i(TAG, "setCustomerUserId " + id);
	}
}
