/*
 * Serves as the app-facing entry point of a login SDK. A lazily created singleton picks a client
 * language and service area from the device locale. init stores the activity, app ID and key in
 * shared controllers, loads server info and builds the per-app suffix used in stored-user keys.
 * The login methods read saved users from the "user" SharedPreferences under "users" plus that
 * suffix, then launch the login, guest or account-center activities according to the controller's
 * login status. login and haveUsersList read the suffix that init builds, haveUsersList also reads
 * the activity that init stores, and the account getters delegate to AuthLogicController.
 */
package com.cyverel.sdk.platformInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.cyverel.sdk.activity.CyveRelGuestcenterActivity;
import com.cyverel.sdk.activity.CyveRelLoginActivity;
import com.cyverel.sdk.activity.CyveRelUsercenterActivity;
import com.cyverel.sdk.activity.CyverelGuestLoginActivity;
import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.AuthLogicController;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.define.ServiceArea;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.listener.OnProcessListener;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.util.ClientLanguage;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.JSONOperate;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CyveRelSDK {

	/**
	 * Single shared instance, created on the first getInstance call and reused afterwards;
	 * creation is not guarded by a lock.
	 */
	private static CyveRelSDK instance = null;

	/**
	 * Key suffix of the form "_" + language area + "_" + app ID, set by init; it is null until
	 * then, so a stored-user lookup made before init uses the key "usersnull".
	 */
	private String languageAppid;

	/**
	 * Receives init's completion code and resetAccount's logout notification; resetAccount calls
	 * it directly, so it must be non-null by then.
	 */
	private OnProcessListener onProcessListener;

	private ClientLanguage clientLanguage;

	private ServiceArea serviceArea;

	private CyveRelSDK() {
		String locale = Locale.getDefault().toString();
		// The language is the text before the first underscore, e.g. "zh_TW_#Hant" gives "zh" and
		// "tr_TR" gives "tr".
		String language = locale.split("_")[0];
		if ("ar".equals(language)) {
			clientLanguage = ClientLanguage.ar_Language;
			serviceArea = ServiceArea.ArabService;

		} else if ("tr".equals(language)) {
			clientLanguage = ClientLanguage.tr_Language;
			serviceArea = ServiceArea.ArabService;

		} else if ("zh_HK_#Hant".equals(locale)
				|| "zh_TW_#Hant".equals(locale)
				|| "zh_MO_#Hant".equals(locale)) {
			// The full locale is checked here before the plain "zh" branch below, so these three
			// traditional-script locales are not caught by the simplified Chinese case.
			clientLanguage = ClientLanguage.zhCHT_Language;
			serviceArea = ServiceArea.USService;

		} else if ("zh".equals(language)) {
			clientLanguage = ClientLanguage.zhCN_Language;
			serviceArea = ServiceArea.ChinaService;

		} else {
			// Any other language, e.g. "fr_FR", falls back to English with the US service area.
			clientLanguage = ClientLanguage.enUS_Language;
			serviceArea = ServiceArea.USService;
		}
		Log.i("CyveRelSDK", "CyveRelSDKILeadSDKclientLanguage  " + clientLanguage);
	}

	public static CyveRelSDK getInstance() {
		if (instance == null) {
			instance = new CyveRelSDK();
		}
		return instance;
	}

	/**
	 * 
	 * 分配内存 & 初始化
	 * 
	 */
	public int init(Activity activity, final int AppID, String AppKey,
			OnProcessListener onProcessListener) {
		// The listener is stored first so it is in place even when a later setup step throws.
		this.onProcessListener = onProcessListener;
		// Code passed to onComplete: 0 when every setup step succeeds, 1 when any step throws; the
		// method itself returns 0 either way.
		int cyveRelFlag = 0;
		try {
			WholeVariable.activity = activity;
			AuthLogicController.getInstance().setAppID("" + AppID);
			AuthLogicController.getInstance().setAppKey(AppKey);
			// Each init switches logging off and turns off reopening the login screen on logout,
			// so setIsShowLog and setIsOpenLoginActivityWhenLogout only take effect when called
			// after init.
			WholeVariable.logFlag = false;
			AuthLogicController.getInstance()
					.setIsOpenLoginActivityWhenLogout(false);
			CyveRelStartServer.getInstance().getMainServerInfo(null);

			String languageArea = CyveRelStartServer.getInstance()
					.getLanguageArea();
			// Example: area "en" and AppID 1001 give "_en_1001", so saved users are read from the
			// key "users_en_1001".
			languageAppid = "_" + languageArea + "_" + AppID;
			AuthLogicController.getInstance().initLocalData();
		} catch (Exception e) {
			cyveRelFlag = 1;
		} finally {
			// Because this runs in finally, the listener hears back exactly once per init, whether
			// setup succeeded or not.
			onProcessListener.onComplete(cyveRelFlag);
		}
		return 0;
	}

	/**
	 * 
	 * 设置是否是显示Log
	 * 
	 * @param logFlag
	 */
	public void setIsShowLog(Boolean logFlag) {
		WholeVariable.logFlag = logFlag;
	}

	/**
	 * if isOpen == true, Open login view when logout，Otherwise, not open login
	 * view
	 * 
	 * @param isOpen
	 */
	public void setIsOpenLoginActivityWhenLogout(Boolean isOpen) {
		AuthLogicController.getInstance()
				.setIsOpenLoginActivityWhenLogout(isOpen);
	}

	/**
	 * 
	 * 访客进入游戏
	 * 
	 * @param context
	 */
	public void guestLogin(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, CyverelGuestLoginActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 
	 * 打开ILead登录界面
	 * 
	 * @param context
	 */
	public void loginCyveRelUserCenter(Context context) {
		CyveRelLog.i("CyverelSDK", "sdk登录接口，进入.......");
		Intent intent = new Intent();
		intent.setClass(context, CyveRelLoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 
	 * 打开登录界面，最近登录用户设为自动登录时传入isAuto
	 * 
	 * @param context
	 */
	public void login(Context context) {
		Log.d("1251144522515", "将最近登录用户的信息填入------6  " + languageAppid);
		CyveRelLog.i("CyverelSDK", "sdk登录接口，进入.......");
		SharedPreferences sharedPre = context.getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// An empty JSON array is the default, so a missing entry reads like an empty user list.
		String userJson = sharedPre.getString("users" + languageAppid, "[]");

		JSONOperate jsonOperate = JSONOperate.getInstance();
		User lastUser = jsonOperate.getLastUser(userJson);
		Boolean isAuto = lastUser.getIsAuto();
		CyveRelLog.i("CyverelSDK", "启动登录界面...........");
		Intent intent = new Intent();
		// The isAuto extra is added only when the last user is marked for auto login; otherwise
		// the login screen opens without it.
		if (isAuto)
			intent.putExtra("isAuto", true);
		intent.setClass(context, CyveRelLoginActivity.class);
		// NEW_TASK lets a non-activity Context start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	public boolean haveUsersList() {
		boolean haveServerFlag = false;
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user",
						Context.MODE_PRIVATE);
		String usersJSON = sharedPre.getString("users" + languageAppid, "[]");
		Log.d("1251144522515", "将最近登录用户的信息填入------7  " + languageAppid
				+ "[]".equals(usersJSON));
		// Only the exact text "[]" counts as empty. A missing key also yields "[]" and so returns
		// false, while any other stored string, even "[ ]", returns true.
		if (!"[]".equals(usersJSON)) {
			Log.d("1251144522515", "获取到用户的队列------1  ");
			haveServerFlag = true;
		}
		return haveServerFlag;
	}

	/**
	 * 
	 * 游戏内的会员中心
	 * 
	 * @param context
	 */
	public void openUserCenter(Context context) {
		// Guests get the guest center, fully logged-in users get the account center, and any other
		// status falls back to the login flow.
		if (AuthLogicController.getInstance().getLoginStatus()
				.equals(LoginStatus.GuestLogined)) {
			Intent intent = new Intent(context, CyveRelGuestcenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (AuthLogicController.getInstance().getLoginStatus()
				.equals(LoginStatus.Logined)) {
			Intent intent = new Intent(context, CyveRelUsercenterActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			login(context);
		}
	}

	/*
	 * 绑定帐号提示界面
	 * 
	 * @param context
	 */
	public void showBindingTip(Context context) {

	}

	/**
	 * 重置帐号
	 */
	public void resetAccount(Context context) {

		// The stored last-was-guest flag is cleared before Logout, while isGuest still reflects
		// the current session.
		if (AuthLogicController.getInstance().isGuest()) {
			GuestInfoManager.saveLastIsGuest(context, false);
		}
		AuthLogicController.getInstance().Logout(new CyveRelHandler(context));
		// The login screen is reopened only when the controller reports that logout should push
		// it.
		if (AuthLogicController.getInstance().getIsLogoutPushLoginView()) {
			loginCyveRelUserCenter(context);
		}
		// Code 0 is reported to the listener right after Logout returns.
		getOnProcessListener().finishLogoutProcess(0);
	}

	/**
	 * 获取OpenID
	 */
	public String getOpenID() {
		// Concatenating with "" turns the controller value into a String; a null value becomes the
		// text "null".
		return AuthLogicController.getInstance().getOpenID() + "";
	}

	/**
	 * 获取应证信息
	 */
	public String getProof() {
		return AuthLogicController.getInstance().getProof();
	}

	/**
	 * 获取UUID
	 */
	public String getUUID() {
		return AuthLogicController.getInstance().getUuid();
	}

	/**
	 * 获取UUID验证
	 */
	public String getUUIDProof() {
		return AuthLogicController.getInstance().getUuidProof();
	}

	/**
	 * 获取ILead用户名
	 */
	public String getUsername() {
		// Guest sessions report the guest name instead of the account username.
		if (AuthLogicController.getInstance().isGuest()) {
			return AuthLogicController.getInstance().getGuestname();
		} else {
			return AuthLogicController.getInstance().getUsername();
		}
	}

	/**
	 * 
	 * 获取自检用户信息 key 为字符串，isGuest | isBindEmail value 提取后为bool类型
	 */
	public Map<String, Object> getUserInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Both values come straight from the controller for the current session and are boxed into
		// the map.
		map.put("isGuest", AuthLogicController.getInstance().isGuest());
		map.put("isBindEmail", AuthLogicController.getInstance().getIsBind());
		return map;

	}

	public OnProcessListener getOnProcessListener() {
		return onProcessListener;
	}

	public void setOnProcessListener(OnProcessListener onProcessListener) {
		this.onProcessListener = onProcessListener;
	}

	public void SetClientLanguage(ClientLanguage clientLanguage) {
		// Overrides the locale-based choice made in the constructor; the service area is left
		// unchanged.
		this.clientLanguage = clientLanguage;
		Log.i("LoginSDK", "LoginSDKsetLanguage" + clientLanguage);
	}

	public void SetServiceArea(ServiceArea serviceArea) {
		// Overrides the constructor's locale-based service area; the client language is left
		// unchanged.
		this.serviceArea = serviceArea;
	}

	public ClientLanguage getClientLanguage() {
		return clientLanguage;
	}

	public ServiceArea getServiceArea() {
		return serviceArea;
	}

	public boolean getIsGuest() {
		return AuthLogicController.getInstance().getIsGuest();
	}

	public String getLanguageAppID() {
		return languageAppid;
	}
}
