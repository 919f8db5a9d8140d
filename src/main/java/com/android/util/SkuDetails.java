/*
 * Parses one product's JSON into its product id and price text; missing fields become empty
 * strings, and invalid JSON throws JSONException.
 */
package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the DETAILS_LIST that getSkuDetails returns.
 */
public class SkuDetails {

	private String mSku;
	private String mPrice;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.optString("productId");
		mPrice = o.optString("price");
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
