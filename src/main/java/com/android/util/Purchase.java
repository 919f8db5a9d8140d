/*
 * Parses the purchase JSON the store returned into its order id, product id, developer payload and
 * token, and keeps the raw JSON and the signature as given. Missing fields become empty strings,
 * and input that is not a JSON object throws JSONException.
 */
package com.android.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase: the purchase JSON the Play Store returned and its signature.
 */
public class Purchase {

	private String mItemType;
	private String mOrderId;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;
	private String mSignature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		mItemType = itemType;
		mOriginalJson = jsonPurchaseInfo;
		// The raw string is kept unmodified in mOriginalJson, because the signature check depends
		// on its exact bytes.
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// "token" is preferred, with "purchaseToken" as the fallback, and an empty string when
		// neither field is present.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getToken() {
		return mToken;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	@Override
	public String toString() {
		return "Purchase(" + mItemType + "): " + mOriginalJson;
	}
}
