/*
 * Posts a JSON body to the URL given by setSpec and reports whether the server accepted it. send
 * encodes the body once as UTF-8 and uses those same bytes for the length, the HMAC signature
 * header and the upload, so the signature matches what is sent. setSpec must be called first; any
 * failure, including a null spec, ends in false.
 */
package com.syrira.sdk.networking.impl;

import com.syrira.sdk.agent.Constants;
import com.syrira.sdk.agent.WParameters;
import com.syrira.sdk.log.Logger;
import com.syrira.sdk.networking.interfaces.SDKManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * POSTs the body as application/json, signed in the X-Syrira-Signature header.
 */
public class HttpSDKManager implements SDKManager {

	private String mSpec;

	@Override
	public void setSpec(String url) {
		mSpec = url;
	}

	/**
	 * True on a 2xx answer; false on any other answer or failure.
	 */
	@Override
	public boolean send(String body) {
		HttpURLConnection conn = null;
		try {
			byte[] data = body.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(mSpec).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// The exact byte count is known, so the request streams with a fixed length instead of
			// being buffered.
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("User-Agent", WParameters.getInstance().getUserAgent());
			conn.setRequestProperty("X-Syrira-Signature", sign(data));
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			Logger.info("Events posted to " + mSpec + ": " + code);
			// For example, 204 gives true, while 304 or 500 gives false.
			return code >= 200 && code < 300;
		} catch (Exception e) {
			Logger.info("Could not post events: " + e);
			return false;
		} finally {
			if ( conn != null ) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Lowercase hex of the body's HMAC under Constants.AUTHENTICATION_KEY.
	 */
	private static String sign(byte[] data) throws Exception {
		Mac mac = Mac.getInstance(Constants.AUTHENTICATION_ALGORITHM);
		mac.init(new SecretKeySpec(Constants.AUTHENTICATION_KEY.getBytes("UTF-8"),
				Constants.AUTHENTICATION_ALGORITHM));
		StringBuilder hex = new StringBuilder();
		for ( byte b : mac.doFinal(data) ) {
			// Masking with 0xff keeps a negative byte as two hex digits; for example, -1 becomes
			// ff.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
