package com.syrira.sdk.networking.interfaces;

public interface SDKManager {

	/**
	 * The URL the events are posted to.
	 */
	void setSpec(String url);

	/**
	 * Posts the body; true when the server took it.
	 */
	boolean send(String body);
}
