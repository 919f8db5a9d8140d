package com.cyverel.sdk.listener;

/**
 * SDK流程回调, given to CyveRelSDK.init.
 */
public interface OnProcessListener {

	/** init finished: 0 done, 1 failed */
	void onComplete(int cyveRelFlag);

	void finishLogoutProcess(int code);

	/** login finished with the server's errortype (0 done, 48 wrong password) */
	void finishLoginProcess(int code);

	void finishGuestBind();

	void finishChangeUserName(String newUserName);

	/** an SDK screen was closed with its close button */
	void CloseViewCallBack();
}
