/*
 * Lazily builds one shared holder for the SDK's session, file storage, HTTP and JSON helpers, and
 * hands them out through getters. init must run before getInstance, which returns null until then,
 * and later init calls ignore their context and return the first instance.
 */
package com.syrira.sdk.agent;

import android.content.Context;

import com.syrira.sdk.Env;
import com.syrira.sdk.json.JSONManager;
import com.syrira.sdk.networking.HttpSDKFactory;
import com.syrira.sdk.networking.interfaces.SDKManager;
import com.syrira.sdk.session.SecurePreferences;
import com.syrira.sdk.session.SessionManager;
import com.syrira.sdk.storage.impl.WFileRepository;
import com.syrira.sdk.storage.interfaces.FileRepository;

public class WManager {
	
	private static WManager instance = null;
	private SessionManager mSessionManager;
	private FileRepository mFileRepository;
	private SDKManager     mSDKManager;
	private JSONManager    mJSONManager;

	private WManager() {
	}
	
	public static WManager init(Context ctx) {
		if ( instance == null ) {
			instance = new WManager();
			instance.mSessionManager  = new SessionManager(new SecurePreferences(ctx));
			instance.mFileRepository  = new WFileRepository(ctx);
			// The factory is asked for an https manager; if it yields null, no endpoint is set and
			// getSDKManager returns null until setSDKManager supplies one.
			instance.mSDKManager      = HttpSDKFactory.getHttpSdkManager("https");
			if ( instance.mSDKManager != null ) {
				instance.mSDKManager.setSpec(Env.END_POINT);
			}
			instance.mJSONManager     = new JSONManager();
		}
		return instance;
	}
	
	public static WManager getInstance() {
		return instance;
	}

	public SessionManager getSessionManager() {
		return mSessionManager;
	}

	public FileRepository getFileRepository() {
		return mFileRepository;
	}

	public SDKManager getSDKManager() {
		return mSDKManager;
	}
	
	public JSONManager getJSONManager() { return mJSONManager; }

	/**
	 * Replaces the manager built in init for every caller that later calls getSDKManager.
	 */
	public void setSDKManager(SDKManager sdkManager) { mSDKManager = sdkManager; }
	
}
