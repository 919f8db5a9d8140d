/*
 * A lazily created single instance that holds one campaign string, set through setCampaign.
 */
package com.syrira.wizzosdk;

public class Wizzo {

	private static Wizzo instance = null;
	private String mCampaign;

	private Wizzo() {}

	public static Wizzo getInstance() {
		if ( instance == null ) {
			instance = new Wizzo();
		}
		return instance;
	}

	public void setCampaign(String campaign) {
		mCampaign = campaign;
	}
}
