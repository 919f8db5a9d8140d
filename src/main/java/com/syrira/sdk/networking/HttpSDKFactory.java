/*
 * Maps a protocol string to an SDKManager. Only an exact, case-sensitive "http" or "https" picks
 * the matching implementation; null or any other value returns null.
 */
package com.syrira.sdk.networking;

import com.syrira.sdk.networking.impl.HttpSDKManager;
import com.syrira.sdk.networking.impl.HttpsSDKManager;
import com.syrira.sdk.networking.interfaces.SDKManager;

public class HttpSDKFactory {

	public static SDKManager getHttpSdkManager(String protocol){
	    
		SDKManager httpManager = null;
		
		if(protocol != null){
			if(protocol.equals("http")){
				httpManager = new HttpSDKManager();
			}else if(protocol.equals("https")){
				httpManager = new HttpsSDKManager();
			}
		}

		return httpManager;
	}
}
