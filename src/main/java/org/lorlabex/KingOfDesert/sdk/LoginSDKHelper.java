/*
 * Connects a third-party login SDK to native game code. init stores the host activity and sets up
 * the SDK from string resources. It also registers a listener whose login, logout and guest-bind
 * callbacks forward results to native methods. Every other method reads the stored activity, so
 * init must run before sdkLogin, sdkUserCenter or the other entry points.
 */
package org.lorlabex.KingOfDesert.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.cyverel.sdk.activity.CyveRelLoginActivity;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.listener.OnProcessListener;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.CyveRelLog;
import com.lorlabex.KingOfDesert.R;

public class LoginSDKHelper {

	public static Activity mActivity = null;
	/**
	 * Becomes true after the first sdkLogin call, so every later call uses regular login instead
	 * of guest login.
	 */
	private static boolean mFlag = false;
	private static Handler mHandler;

	public static void init(Activity activity) {
		mActivity = activity;
		initSDK();
	}

	/**
	 * The service area is read by parsing a resource string as an index into ServiceArea.values(),
	 * so a non-numeric or out-of-range value throws at this point.
	 */
	private static void initSDK() {
		Log.i("LoginSDKHelper", "initSDK");
		// 设置SDK服务区域
		CyveRelSDK.getInstance().SetServiceArea(ServiceArea.values()[Integer.parseInt(mActivity.getString(R.string.cyverel_server))]);

		// The app id resource is parsed as an int, while the app key is passed as the raw string.
		CyveRelSDK.getInstance().init(mActivity, Integer.parseInt(mActivity.getString(R.string.cyverel_appid)), mActivity.getString(R.string.cyverel_appkey), new OnProcessListener() {
			@Override
			public void onComplete(int cyveRelFlag) {
				if (cyveRelFlag == 0) {
					CyveRelLog.i(getClass().getName(), "ileadsdk init onComplete 0");
				} else if (cyveRelFlag == 1) {
					CyveRelLog.i(getClass().getName(), "ileadsdk init onComplete 1");
				}
			}

			@Override
			public void finishLogoutProcess(int cyveRelFlag) {
				CyveRelLog.i(getClass().getName(), "ileadsdk finishLogoutProcess");
				nativeLogoutSuccess();
			}

			@Override
			public void finishLoginProcess(int cyveRelFlag) {
				// Only flag 0 is treated as success: it shows the binding tip and passes the open
				// ID to native code, while flag 48 and any other flag are only logged.
				if (cyveRelFlag == 0) {
					CyveRelLog.i(getClass().getName(), "ileadsdk finishLoginProcess " + CyveRelSDK.getInstance().getUsername());

					CyveRelSDK.getInstance().showBindingTip(mActivity);
					String openID = CyveRelSDK.getInstance().getOpenID();
					nativeLoginSuccess(openID);
				} else if (cyveRelFlag == 48)// ERROR
				{
					CyveRelLog.i(getClass().getName(), "ileadsdk finishLoginProcess PASSWORD_ERROR ");
				} else {

					CyveRelLog.i(getClass().getName(), "ileadsdk finishLoginProcess OTHER_ERROR");
				}

			}

			@Override
			public void finishGuestBind() {
				nativeGuestBindSuccess();
				CyveRelLog.i(getClass().getName(), "ileadsdk finishGuestBind");
			}

			@Override
			public void finishChangeUserName(String userName) {
				CyveRelLog.i(getClass().getName(), "ileadsdk finishChangeUserName:" + userName);
			}

			@Override
			public void CloseViewCallBack() {
				CyveRelLog.i(getClass().getName(), "ileadsdk CloseViewCallBack");
			}
		});
		CyveRelSDK.getInstance().setIsOpenLoginActivityWhenLogout(false);
		CyveRelSDK.getInstance().setIsShowLog(true);
	}

	/**
	 * Reports the guest state as the string "1" or "0" instead of a boolean.
	 */
	public static String IsGuestController() {
		boolean isguest = CyveRelSDK.getInstance().getIsGuest();
		if (isguest) {
			return "1";
		} else {
			return "0";
		}
	}

	public static void sdkLogin() {
		Log.d("LoginSDKHelper", "sdkLogin");
		SharedPreferences mySharedPreferences = mActivity.getSharedPreferences("KingOfDesert", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("WindowFocusStr", "360");
		// commit writes synchronously, so the value is stored before the SDK screen is opened
		// below.
		editor.commit();
		Log.d("1251144522515", "获取到用户的队列------2  mFlag= " + mFlag + " haveUsersList() " + !haveUsersList());
		// For example, the first call with no saved users and mFlag false starts a guest login,
		// and any call after that uses login.
		if (!haveUsersList() && !mFlag) {
			CyveRelSDK.getInstance().guestLogin(mActivity);
		} else {
			CyveRelSDK.getInstance().login(mActivity);
		}
		mFlag = true;
	}

	public static boolean haveUsersList() {
		return CyveRelSDK.getInstance().haveUsersList();
	}

	public static void sdkUserCenter() {
		Log.d("LoginSDKHelper", "sdkUserCenter---");
		SharedPreferences mySharedPreferences = mActivity.getSharedPreferences("KingOfDesert", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("WindowFocusStr", "360");
		editor.commit();
		CyveRelSDK.getInstance().openUserCenter(mActivity);
	}

	public static void loginCyveRelUserCenter() {
		Log.d("LoginSDKHelper", "loginCyveRelUserCenter");
		CyveRelSDK.getInstance().loginCyveRelUserCenter(mActivity);
	}

	/**
	 * No logout is triggered here; this method only opens the user center.
	 */
	public static void sdkLogout() {
		Log.d("LoginSDKHelper", "sdkLogout");
		sdkUserCenter();

	}

	/**
	 * The login activity is reached through its static self reference, and finish is called only
	 * when one exists.
	 */
	public static void SDKFinish() {
		if (CyveRelLoginActivity.self != null) {
			CyveRelLoginActivity.self.finish();
		}
	}

	public static void onDestory() {

	}

	/**
	 * Implemented in native code; the boolean results are ignored by the listener callbacks.
	 */
	private static native boolean nativeLoginSuccess(String openId);

	private static native boolean nativeLogoutSuccess();

	private static native boolean nativeGuestBindSuccess();

}
