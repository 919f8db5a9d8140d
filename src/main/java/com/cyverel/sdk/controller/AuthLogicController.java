/*
 * Keeps one shared set of account state for login, registration, logout and account changes, and
 * turns it into encrypted requests handed to UserAuthNetManager. Request methods such as
 * LoginRequest, Login, Register, AutoLogin, Logout and the Change methods read fields like the
 * username, the password hash and the session key. The matching ...Back methods parse a JSON
 * reply, update those fields and mostly post Message codes to the given CyveRelHandler. Some
 * replies chain further calls: a successful LoginRequestBack stores the session key and calls
 * Login, and a successful RegisterBack or ChangeUsernamePasswordBack calls LoginRequest. Saved
 * accounts live in the "user" SharedPreferences under "users" plus the language app ID, read by
 * initLocalData and written by saveLoginInfo, addLoginCount and delUserName.
 */
package com.cyverel.sdk.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.define.LoginStatus;
import com.cyverel.sdk.define.WholeVariable;
import com.cyverel.sdk.model.User;
import com.cyverel.sdk.net.UserAuthNetManager;
import com.cyverel.sdk.platformInterface.CyveRelSDK;
import com.cyverel.sdk.util.GuestInfoManager;
import com.cyverel.sdk.util.CyveRelLog;
import com.cyverel.sdk.util.JSONOperate;
import com.cyverel.sdk.util.MD5Encrypt;
import com.cyverel.sdk.util.RC4_java;
import com.cyverel.sdk.util.RSAEncrypt;
import com.cyverel.sdk.util.Resource;
import com.cyverel.sdk.util.Validation;
import com.cyverel.tsdk.R;

import java.util.Iterator;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthLogicController {
	/**
	 * Created on the first getInstance call; every later caller gets the same object, so all
	 * fields below are state shared across the SDK.
	 */
	private static AuthLogicController instance = null;
	/**
	 * Divisor for the reminder flags: a flag turns false on every fourth login, e.g. counts 4 and
	 * 8 leave remainder 0, while count 5 leaves 1.
	 */
	private static final int STEP = 4;
	private String appID; // 游戏ID
	private int openID; // 开放ID
	/**
	 * Guest credentials are kept apart from username and password; isGuest decides which pair a
	 * request uses.
	 */
	private String guestname;
	private String username; // 用户名
	/**
	 * setUserData, Register and TPLogin store MD5Encrypt.MD5 of the entered value here. Login,
	 * AutoLogin and the Change methods use it as an RC4 key and split it into halves.
	 */
	private String password; // 密码
	private boolean isAuto; // 是否自动登录
	private boolean isKeepPwd; // 是否记住密码
	/**
	 * Kept in the form the server sent it; callers RC4-decrypt it with the password hash before
	 * use, and some requests send only the MD5 of the decrypted key.
	 */
	private String sessionkey;
	private String oldPwd;
	/**
	 * Pending values between a request and its reply: ChangePasswordBack and
	 * ChangeUsernamePasswordBack adopt newPwd, and the username change replies adopt newUsername.
	 */
	private String newPwd;
	private String newUsername;
	private String appKey;
	private String proof;
	private String uuid;
	private String uuidProof;
	private String guestPassword;

	/**
	 * Moves to LoginRequest in LoginRequest, to Logined or GuestLogined on a successful login
	 * reply, and back to UNLogin in LogoutBack.
	 */
	private LoginStatus loginStatus = LoginStatus.UNLogin; // 用户登录状态标志
	private String platform; // 第三方平台
	private Boolean isLogoutPushLoginView = false;// 注销后是否弹出登陆界面设置

	private int ID;
	private Boolean isBind = false;
	private Boolean isSet = false;// 是否设随身码
	private Boolean isTip = true;// 是否提示提醒绑定等
	private Boolean isGuestTip = true;
	/**
	 * Set by name through Validation.isGuest in setUserData and Register; LoginBack, Logout and
	 * LoginRequest branch on it.
	 */
	private boolean isGuest;// 是否是游客
	/**
	 * Cleared by ObtainUsersListBack when the server's name list holds more than one entry.
	 */
	private Boolean isFirst = true;

	/**
	 * Receives what 9 once a server user list has been merged into storage; while it is null that
	 * message is skipped.
	 */
	private Handler loginActivityHandler;

	private boolean isDelete;

	private AuthLogicController() {
	}

	/**
	 * Creates the object lazily on the first call, then returns the stored one.
	 */
	public static AuthLogicController getInstance() {
		if (instance == null) {
			instance = new AuthLogicController();
		}
		return instance;
	}

	/**
	 * 从本地获取用户账号相关初始化数据
	 */
	public void initLocalData() {
		// Loads the saved user list for the current language app ID; "[]" is the default when
		// nothing is stored, and getLastUser picks the record to restore.
		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		String usersJSON = sharedPre.getString("users" + languageAppID,
				"[]");
		CyveRelLog.i("CyverelSDK", usersJSON);
		User lastUser = JSONOperate.getInstance().getLastUser(usersJSON);
		isAuto = lastUser.getIsAuto();
		isKeepPwd = lastUser.getIsKeepPwd();

		username = lastUser.getUsername();
		CyveRelLog.i("CyverelSDK", "initLocalData restUnlogin");

		// The password is restored only when it was saved with keep-password on; otherwise the
		// field keeps whatever value it already had.
		if (isKeepPwd) {
			password = lastUser.getPassword();
		}

		// The session key is restored only for auto-login, which AutoLogin needs together with the
		// restored password.
		if (isAuto) {
			sessionkey = lastUser.getSessionkey();
		}
	}

	/**
	 * 设置当前用户的账号数据
	 * 
	 * @param _username
	 * @param _password
	 * @param _isAuto
	 * @param _isKeepPwd
	 */
	public void setUserData(String _username, String _password,
			boolean _isAuto, boolean _isKeepPwd) {
		// A guest name updates only the guest pair and leaves isAuto and isKeepPwd untouched; any
		// other name updates the account fields.
		isGuest = Validation.isGuest(_username);
		if (isGuest) {
			guestname = _username;
			guestPassword = MD5Encrypt.MD5(_password);
		} else {
			username = _username;
			password = MD5Encrypt.MD5(_password);
			isAuto = _isAuto;
			isKeepPwd = _isKeepPwd;
			String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
			SharedPreferences sharedPre = WholeVariable.activity
					.getSharedPreferences("user",
							Context.MODE_PRIVATE);
			String userJson = sharedPre.getString("users"
					+ languageAppID, "[]");
			User user = JSONOperate.getInstance().getUserByUsername(userJson,
					_username);
			// The saved password is the hash that saveLoginInfo wrote. When the input equals it,
			// for example a remembered password filled back into the form, it is kept as is
			// instead of being hashed a second time.
			if (user.getIsKeepPwd() && user.getPassword() != null
					&& user.getPassword().equals(_password)) {
				password = _password;
			}
		}

	}

	public void saveFirstOpenApp(Activity activity) {
		Boolean isFirstOpen;
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user",
						Context.MODE_PRIVATE);
		// Defaults to true when never written. Only saveFirstOpenAppBack sets it false, and only
		// on action 2, so the report is sent again on each call until then.
		isFirstOpen = sharedPre.getBoolean("isFirstOpen", true);
		if (isFirstOpen) {
			// The handler adds nothing to CyveRelHandler's own message handling.
			CyveRelHandler cyverelHandler = new CyveRelHandler(activity) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}

			};
			String pkgname;
			String channel = "null";
			try {
				ApplicationInfo appInfo = activity.getPackageManager()
						.getApplicationInfo(activity.getPackageName(),
								PackageManager.GET_META_DATA);
				// Channel meta-data may be declared as text or as a number. getString yields null
				// for a numeric entry, so it is read again with getInt, which yields 0 when the
				// key is absent.
				channel = appInfo.metaData.getString("com.cyverel.sdk.channel");
				if (channel == null) {
					channel = appInfo.metaData.getInt("com.cyverel.sdk.channel")
							+ "";
				}
			} catch (Exception e1) {
				channel = "null";
				e1.printStackTrace();
			}
			CyveRelLog.i("CyverelSDK", "channel:" + channel);
			// Sends package and channel joined by "_" and the device ID, each Base64-encoded;
			// package "a.b" with channel "7" is encoded from "a.b_7".
			byte[] encoder = Base64
					.encode((activity.getPackageName() + "_" + channel)
							.getBytes());
			pkgname = new String(encoder);
			byte[] epidencoder = Base64
					.encode(getDeviceId().getBytes());
			String epid = new String(epidencoder);
			UserAuthNetManager.getInstance().setFirstOpenApp(appID, pkgname,
					epid, cyverelHandler);
		}
	}

	public void ObtainUsersList(Activity activity) {
		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user",
						Context.MODE_PRIVATE);
		String usersJSON = sharedPre.getString("users"
				+ languageAppID, "[]");
		// The install report runs on every call, before the local list is checked.
		saveFirstOpenApp(WholeVariable.activity);
		// Any saved list other than exactly "[]" skips the server query. getPlatform is still
		// called so that the platform default is filled in.
		if (!"[]".equals(usersJSON)) {
			getPlatform();
			return;
		}
		String deviceId = getDeviceId();

		CyveRelHandler cyverelHandler = new CyveRelHandler(activity) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}

		};
		// Only reached with no saved users: asks for the names known for this platform and device.
		UserAuthNetManager.getInstance().ObtainUsersList(
				AuthLogicController.getInstance().getPlatform(), deviceId,
				cyverelHandler);
	}

	public void saveUserToServer() {
		// Guests are never reported; only the account name is sent, RC4-encrypted with a fixed
		// key.
		if (!isGuest) {
			String deviceId = getDeviceId();
			CyveRelHandler cyverelHandler = new CyveRelHandler(
					WholeVariable.activity) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}

			};
			// 用户名RC4加密
			String rc4_username = RC4_java.encry_RC4(username, "cyverel");
			UserAuthNetManager.getInstance().saveUserToServer(
					AuthLogicController.getInstance().getPlatform(), deviceId,
					rc4_username, cyverelHandler);
		}
	}

	/**
	 * 请求登录
	 * 
	 * @param cyverelHandler
	 */
	public void LoginRequest(CyveRelHandler cyverelHandler) {
		// The status is set before encryption, so it stays LoginRequest if an exception is printed
		// and no request goes out.
		AuthLogicController.getInstance().setLoginStatus(
				LoginStatus.LoginRequest);
		try {
			// AppKey MD5加密，RSA加密
			String md5_appkey = MD5Encrypt.MD5(appKey);
			String secAppKeyStr = RSAEncrypt.getInstance().encrypt(md5_appkey);
			String rc4_username;
			// 用户名RC4加密
			if (isGuest) {
				rc4_username = RC4_java.encry_RC4(guestname, "cyverel");
			} else {
				rc4_username = RC4_java.encry_RC4(username, "cyverel");
			}
			UserAuthNetManager.getInstance().RequestLogin(rc4_username, appID,
					secAppKeyStr, platform, cyverelHandler);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 * 
	 * @param cyverelHandler
	 */
	public void Login(CyveRelHandler cyverelHandler) {
		// sessionkey RC4解密(用户密码MD5的值为RC4密钥)
		String _sessionkey;
		// Builds the proof from the server's session key. It decrypts the key with the password
		// hash, RC4-encrypts the result with the hash's first half, then takes the MD5 of that
		// joined with the second half. A 32-character hash splits into characters 0–15 and 16–31;
		// a length of 5 splits into 2 and 3.
		String md5_password_f;
		String md5_password_b;
		String rc4_username;
		String proofinfo;
		// Guests use guestPassword and guestname; the reply to LoginRequest must already have
		// stored sessionkey.
		if (isGuest) {
			_sessionkey = RC4_java.decry_RC4(sessionkey, guestPassword);
			md5_password_f = guestPassword.substring(0,
					guestPassword.length() / 2);
			md5_password_b = guestPassword.substring(guestPassword.length() / 2,
					guestPassword.length());
			// 用户名RC4加密
			rc4_username = RC4_java.encry_RC4(guestname, "cyverel");
		} else {
			_sessionkey = RC4_java.decry_RC4(sessionkey, password);
			md5_password_f = password.substring(0, password.length() / 2);
			md5_password_b = password.substring(password.length() / 2,
					password.length());
			// 用户名RC4加密
			rc4_username = RC4_java.encry_RC4(username, "cyverel");
		}
		// ■加密■ sessionkey RC4加密(密码MD5前半段为RC4密钥) MD5加密
		proofinfo = RC4_java.encry_RC4(_sessionkey, md5_password_f);
		proofinfo = MD5Encrypt.MD5(proofinfo + md5_password_b);

		// isAuto travels with the proof; the reply is handled by LoginBack.
		UserAuthNetManager.getInstance().LoginProof(rc4_username, appID,
				proofinfo, platform, isAuto, cyverelHandler);
	}

	/**
	 * 第三方登录
	 * 
	 * @param cyverelHandler
	 */
	public void TPLogin(String id, String platform, CyveRelHandler cyverelHandler) {
		// The third-party id serves as the username and its MD5 as the password hash, so a later
		// Login derives its proof from that. isGuest is left as it was.
		this.username = id;
		this.password = MD5Encrypt.MD5(id);
		this.platform = platform;
		// AppKey MD5加密，RSA加密
		try {
			String md5_appkey = MD5Encrypt.MD5(appKey);
			String secAppKeyStr = RSAEncrypt.getInstance().encrypt(md5_appkey);
			// 用户名RC4加密
			String rc4_username = RC4_java.encry_RC4(username, "cyverel");
			UserAuthNetManager.getInstance().RequestLogin(rc4_username, appID,
					secAppKeyStr, platform, cyverelHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册
	 * 
	 * @param _username
	 * @param _password
	 * @param cyverelHandler
	 */
	public void Register(String _username, String _password,
			CyveRelHandler cyverelHandler) {
		// A random 10-character slice of this text becomes the RC4 key for the password hash.
		String rc_key = "SJ4E9HO0FXDIK3PU9YJAKW5LRQMJNDA3S8M3XC4JMH9CT5LKY82130AQGZENWPUI7BFR6UAVQ8C76H2EY50DZ3LSOGTFKBXPJA19UINWM4R78NZGPWIRLVKY6TDQ12B5Q69Z2SEHPOVT1DBVHWFNE0GQLTR52OZ7CA41M6JI8MBYC43FTKU6Z9GCORXVL4178IW0HSEF";
		int rc_key_length = rc_key.length();
		// For a text length L the offset lies between 0 and L-11, so the slice never runs past the
		// end. The offset, not the slice, is passed to RegisterAccount.
		int rc_random = (int) (Math.random() * (rc_key_length - 10));
		// 随机截取10位作为RC4密钥
		rc_key = rc_key.substring(rc_random, rc_random + 10);
		// AppKey MD5,RSA加密
		String md5_appkey = MD5Encrypt.MD5(appKey);
		String secAppKeyStr = RSAEncrypt.getInstance().encrypt(md5_appkey);
		// 用户名RC4加密,密码RC4加密
		String rc4_username, pwd_rc4, pwd_rsa;
		// 系统信息
		String deviceId = getDeviceId();
		// The device description is JSON built by concatenation around the device ID; it is
		// RC4-encrypted below with its own fixed key.
		String newDeviceStr = "{\"systype\":\"android\",\"equipmentid\":\""
				+ deviceId + "\"}";
		// Sets isGuest and the matching credential pair here so that RegisterBack and the login it
		// starts use them.
		if (Validation.isGuest(_username)) {
			isGuest = true;
			guestname = _username;
			guestPassword = MD5Encrypt.MD5(_password);
			pwd_rc4 = RC4_java.encry_RC4(guestPassword, rc_key);
			rc4_username = RC4_java.encry_RC4(guestname, "cyverel");
		} else {
			isGuest = false;
			username = _username;
			password = MD5Encrypt.MD5(_password);
			pwd_rc4 = RC4_java.encry_RC4(password, rc_key);
			rc4_username = RC4_java.encry_RC4(username, "cyverel");
		}
		String rC4DeviceStr = RC4_java
				.encry_RC4(newDeviceStr, "cyverelUserDevice");
		// 密码RSA加密
		pwd_rsa = RSAEncrypt.getInstance().encrypt(pwd_rc4);
		// The password hash is RC4-encrypted with the random slice and then RSA-encrypted before
		// sending.
		UserAuthNetManager.getInstance().RegisterAccount(rc4_username,
				pwd_rsa, rc_random, appID, secAppKeyStr, cyverelHandler,
				rC4DeviceStr);

	}

	/**
	 * 自动登录
	 * 
	 * @param context
	 * @param cyverelHandler
	 */
	public void AutoLogin(Context context, CyveRelHandler cyverelHandler) {
		// sessionkey RC4解密
		String _sessionkey = RC4_java.decry_RC4(sessionkey, password);
		// 用户密码MD5的值为RC4密钥
		String md5_password_f = password.substring(0, password.length() / 2);
		// Builds the same proof as Login, but always from the account fields. initLocalData
		// restores password and sessionkey only when keep-password and auto-login were saved.
		String md5_password_b = password.substring(password.length() / 2,
				password.length());

		// ■加密■ sessionkey RC4加密 MD5加密
		String proofinfo = RC4_java.encry_RC4(_sessionkey, md5_password_f);
		proofinfo = MD5Encrypt.MD5(proofinfo + md5_password_b);

		// 用户名RC4加密
		String rc4_username = RC4_java.encry_RC4(username, "cyverel");

		// Also sends the MD5 of the session key exactly as stored, without decrypting it first.
		UserAuthNetManager.getInstance().AutoLoginProof(rc4_username, appID,
				proofinfo, isAuto, MD5Encrypt.MD5(sessionkey), cyverelHandler);
	}

	/**
	 * 注销
	 * 
	 * @param cyverelHandler
	 */
	public void Logout(CyveRelHandler cyverelHandler) {
		// The logout proof is just the app ID; the name sent depends on isGuest.
		String _proofinfo = appID;
		String rc4_username;

		if (isGuest) {
			rc4_username = RC4_java.encry_RC4(guestname, "cyverel");
		} else {
			rc4_username = RC4_java.encry_RC4(username, "cyverel");
		}
		UserAuthNetManager.getInstance().Logout(rc4_username, _proofinfo,
				cyverelHandler);
	}

	/**
	 * 修改密码
	 * 
	 * @param _pwd
	 *            旧密码
	 * @param _newPwd
	 *            新密码
	 * @param cyverelHandler
	 */
	public void ChangePassword(String _pwd, String _newPwd,
			CyveRelHandler cyverelHandler) {
		String _pwdinfo;
		// Both hashes are kept in fields; ChangePasswordBack adopts newPwd as the password on
		// success.
		oldPwd = MD5Encrypt.MD5(_pwd);
		newPwd = MD5Encrypt.MD5(_newPwd);
		// sessionkey解密
		String _sessionkey = RC4_java.decry_RC4(sessionkey, password);
		// ■加密■ 新旧密码RC4加密(sessionkey为RC4密钥)
		_pwdinfo = oldPwd + "," + newPwd;
		// The old and new hashes are joined with a comma, e.g. "h1,h2", and RC4-encrypted with the
		// decrypted session key. Only the MD5 of that key is sent.
		String _proofinfo = RC4_java.encry_RC4(_pwdinfo, _sessionkey);
		// 用户名RC4加密
		String rc4_username = RC4_java.encry_RC4(username, "cyverel");

		UserAuthNetManager.getInstance().ChangePassword(rc4_username, appID,
				MD5Encrypt.MD5(_sessionkey), _proofinfo, cyverelHandler);

	}

	/**
	 * 更改用户名
	 * 
	 * @param _username
	 * @param cyverelHandler
	 */
	public void ChangeUsername(String _username, CyveRelHandler cyverelHandler) {
		// sessionkey解密
		String _sessionkey = RC4_java.decry_RC4(sessionkey, password);
		// newUsername is kept for ChangeUsernameBack. The proof is "old,new" under a fixed key,
		// and the session key is sent only as an MD5.
		newUsername = _username;
		// ■加密■ 新旧用户名RC4加密
		String rc4_proof = RC4_java.encry_RC4(username + "," + newUsername,
				"cyverel");
		UserAuthNetManager.getInstance().ChangeUsername(rc4_proof, appID,
				MD5Encrypt.MD5(_sessionkey), cyverelHandler);
	}

	/**
	 * 更改用户名和密码
	 * 
	 * @param _username
	 *            新用户名
	 * @param _newPwd
	 *            新密码
	 * @param cyverelHandler
	 */
	public void ChangeUsernamePassword(String _username, String _newPwd,
			CyveRelHandler cyverelHandler) {
		// sessionkey解密
		String _sessionkey = RC4_java.decry_RC4(sessionkey, guestPassword);
		// Upgrades a guest: the session key is decrypted with guestPassword, and the proof is
		// "guestname,newName,newHash". ChangeUsernamePasswordBack makes these the account
		// credentials.
		newUsername = _username;
		newPwd = MD5Encrypt.MD5(_newPwd);
		// ■加密■ 游客名、新用户名与新密码RC4加密
		String rc4_proof = RC4_java.encry_RC4(guestname + "," + newUsername
				+ "," + newPwd, "cyverel");
		UserAuthNetManager.getInstance().ChangeUsernamePassword(rc4_proof,
				appID, MD5Encrypt.MD5(_sessionkey), cyverelHandler);
	}

	/**
	 * 获取用户信息
	 * 
	 * @param cyverelHandler
	 */
	public void GetUserInfo(CyveRelHandler cyverelHandler) {
		// openID comes from LoginBack or AutoLoginBack and is 0 before any successful login.
		UserAuthNetManager.getInstance().GetUserInfo(openID, cyverelHandler);
	}

	/**
	 * 安装信息处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void saveFirstOpenAppBack(JSONObject jsonObject,
			CyveRelHandler cyverelHandler) {
		try {
			int action = jsonObject.getInt("action");
			// Only action 2 marks the install as reported. Any other value leaves the flag true,
			// so saveFirstOpenApp reports again; commit writes synchronously.
			if (action == 2) {
				SharedPreferences sharedPre = WholeVariable.activity.getSharedPreferences(
						"user", Context.MODE_PRIVATE);
				// 安装信息存入SP
				SharedPreferences.Editor editor = sharedPre.edit();
				editor.putBoolean("isFirstOpen", false);
				editor.commit();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户名与lasttime处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void ObtainUsersListBack(JSONObject jsonObject,
			CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");
			if (errortype == 0) {
				SharedPreferences sharedPre = WholeVariable.activity
						.getSharedPreferences("user",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPre.edit();
				// Array sizes come from splitting the object's text on commas, e.g.
				// {"a":"1","b":"2"} gives two pieces and two slots; the key loop below fills them.
				String[] forLength = jsonObject.getString("newusernamelist")
						.split(",");
				JSONObject newUserNamesListJsonObject = jsonObject
						.getJSONObject("newusernamelist");
				Iterator<String> iterator = newUserNamesListJsonObject.keys();
				String[] usernames = new String[forLength.length];
				String[] lastLoginTimes = new String[forLength.length];
				int i = 0;
				// isFirst is cleared when the list splits into more than one piece.
				if (forLength.length > 1) {
					isFirst = false;
				}
				while (iterator.hasNext()) {
					String username = iterator.next();
					String lastLoginTime = newUserNamesListJsonObject
							.getString(username);
					usernames[i] = username;
					lastLoginTimes[i] = lastLoginTime;
					i++;
				}
				// A bubble sort in ascending text order of last-login time, swapping names along
				// so each name keeps its time. Times ["b","a"] with names ["x","y"] become
				// ["a","b"] and ["y","x"].
				for (i = lastLoginTimes.length - 1; i > 0; i--) {
					for (int j = 0; j < i; j++) {
						if (0 > lastLoginTimes[j + 1].compareTo(lastLoginTimes[j])) {
							String temp = lastLoginTimes[j];
							lastLoginTimes[j] = lastLoginTimes[j + 1];
							lastLoginTimes[j + 1] = temp;
							temp = usernames[j];
							usernames[j] = usernames[j + 1];
							usernames[j + 1] = temp;

						}
					}
				}
				String languageAppID = CyveRelSDK.getInstance()
						.getLanguageAppID();
				String userJsonOld = sharedPre.getString("users"
						+ languageAppID, "[]");
				// The sorted names are merged by saveUser into the stored list for this language
				// app ID.
				String userJsonNew = JSONOperate.getInstance().saveUser(
						userJsonOld, usernames);
				CyveRelLog.i("CyverelSDK", "userJsonNew=" + userJsonNew);
				editor.putString("users" + languageAppID,
						userJsonNew);
				editor.commit();
				Message message = new Message();
				// Tells the login screen handler, when one is set, that the stored list changed.
				message.what = 9;
				if (loginActivityHandler != null) {
					loginActivityHandler.sendMessage(message);
				}

			} else {
				CyveRelLog.i("getusers", "ObtainUsersList failed");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存用户处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void saveUserToServerBack(JSONObject jsonObject,
			CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			// The reply is only logged; no message is posted either way.
			int errortype = jsonObject.getInt("errortype");
			if (errortype == 0) {
				CyveRelLog.i("saveUserToServer", "saveUserToServer suc");
			} else {
				CyveRelLog.i("saveUserToServer", "saveUserToServer failed");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录请求处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void LoginRequestBack(JSONObject jsonObject, CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			if (errortype == 0) {
				// The session key is stored as received; Login decrypts it with the password hash.
				sessionkey = jsonObject.getString("sessionkey");
				this.Login(cyverelHandler);
			} else {
				// On failure the handler gets what 4, then what 1 with text. Code 33 gives the
				// user-not-found text only for accounts; guests get the generic text.
				Message dismissMessage = new Message();
				dismissMessage.what = 4;
				cyverelHandler.sendMessage(dismissMessage);

				Message msg = new Message();
				msg.what = 1;
				if (errortype == 33 && !isGuest) {// 该用户不存在
					msg.obj = WholeVariable.activity.getString(Resource.getResId(
							"cyverel_dialog_userNotExist", WholeVariable.activity,
							R.string.class));
				} else {
					msg.obj = WholeVariable.activity.getString(Resource.getResId(
							"cyverel_dialgo_unknownError", WholeVariable.activity,
							R.string.class));
				}
				cyverelHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 登录处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void LoginBack(JSONObject jsonObject, CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			// dialog消失
			Message dismissMessage = new Message();
			// what 4 goes out before errortype is parsed, so it is sent even when parsing fails.
			dismissMessage.what = 4;
			cyverelHandler.sendMessage(dismissMessage);

			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			if (errortype == 0) {

				// Logined is set first; for guests it is overwritten with GuestLogined below.
				getInstance().setLoginStatus(LoginStatus.Logined);
				openID = jsonObject.getInt("openID");
				// The new session key replaces the one from LoginRequestBack and is still in its
				// encrypted form.
				sessionkey = jsonObject.getString("sessionkey");
				proof = jsonObject.getString("proof");
				uuid = jsonObject.getString("uuid");
				uuidProof = jsonObject.getString("uuidProof");

				CyveRelLog.i("CyverelSDK", "openID:" + openID + ",uuid:" + uuid);

				isBind = jsonObject.getInt("isBind") != 0;
				isSet = jsonObject.getInt("isSet") != 0;

				if (isGuest) {// 游客登录
					getInstance().setLoginStatus(LoginStatus.GuestLogined);
					Message savetoServeMsg = new Message();
					savetoServeMsg.what = 17;
					// Guest path: what 17, then the guest login count goes up. isGuestTip turns
					// false on each fourth guest login, e.g. 8 gives false and 9 gives true.
					cyverelHandler.sendMessage(savetoServeMsg);// 保存游客用户名
					GuestInfoManager.addGuestLoginCount(WholeVariable.activity);// 游客登录次数
					isGuestTip = GuestInfoManager.getGuestLoginCount(WholeVariable.activity)
							% STEP != 0;
				} else { // 账号登录成功
					// 登录次数
					addLoginCount();

					// 账号绑定提示
					if (!isBind && !isSet) {
						// addLoginCount has already written count+1, so the count read here
						// includes this login: a stored 3 becomes 4, and 4 % 4 == 0 sets isTip
						// false. isTip is left unchanged when the account is bound or set.
						isTip = getLoginCount() % STEP != 0;
					}
					CyveRelLog.i("CyverelSDK", "isSet:" + isSet);
					// sessionkey RC4解密
					String idstr = jsonObject.getString("id");
					// The id is decrypted in two steps, first the session key with the password
					// hash, then the id with that result. Non-numeric output makes parseInt throw
					// NumberFormatException, which the JSONException handler does not catch.
					String _sessionkey = RC4_java.decry_RC4(sessionkey, password);
					// 用户密码MD5的值为RC4密钥
					String cid = RC4_java.decry_RC4(idstr, _sessionkey);
					ID = Integer.parseInt(cid);

					// Accounts only: what 2, then what 15; guests get what 17 instead.
					Message msg1 = new Message();
					msg1.what = 2;
					cyverelHandler.sendMessage(msg1);

					// 保存数据到服务器
					Message savetoServeMsg = new Message();
					savetoServeMsg.what = 15;
					cyverelHandler.sendMessage(savetoServeMsg);

				}
			} else { // 登录失败

				Message msg2 = new Message();
				msg2.what = 1;
				// Code 48 gives the wrong-password text only for accounts.
				if (errortype == 48 && !isGuest) {// 用户密码错误
					msg2.obj = WholeVariable.activity.getString(Resource.getResId(
							"cyverel_dialog_passwordError", WholeVariable.activity,
							R.string.class));
				} else {
					msg2.obj = WholeVariable.activity.getString(Resource.getResId(
							"cyverel_dialgo_unknownError", WholeVariable.activity,
							R.string.class));
				}
				cyverelHandler.sendMessage(msg2);
			}
			// what 14 with errortype as obj is sent on both success and failure.
			Message message = new Message();
			message.what = 14;
			message.obj = errortype;
			cyverelHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void RegisterBack(JSONObject jsonObject, CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			if (errortype == 0) {

				// 服务端给的用户名
				String tmpname = jsonObject.getString("username");
				// 注册成功，执行登陆
				isKeepPwd = true;
				// The server's name replaces the one requested, and isKeepPwd was set true just
				// above. A guest name is saved through GuestInfoManager; accounts get what 2.
				if (isGuest) {// 游客注册成功，保存用户名
					guestname = tmpname;
					GuestInfoManager.saveGuestUsername(WholeVariable.activity,
							guestname);
				} else {
					username = tmpname;
					Message registerSuccessMessage = new Message();
					registerSuccessMessage.what = 2;
					cyverelHandler.sendMessage(registerSuccessMessage);
				}
				// Starts the login chain with the credentials Register stored: LoginRequestBack,
				// then Login, then LoginBack.
				this.LoginRequest(cyverelHandler);
			} else {// 显示注册失败
				// Failure: code 32 gives the name-exists text, code 4 the account-limit text, and
				// anything else the generic registration failure.
				Message dismissMessage = new Message();
				dismissMessage.what = 4;
				cyverelHandler.sendMessage(dismissMessage);

				Message msg = new Message();
				msg.what = 1;
				if (errortype == 32) {
					msg.obj = WholeVariable.activity.getString(Resource.getResId(
							"cyverel_dialog_username_already_exists",
							WholeVariable.activity, R.string.class));
				}else if(errortype==4){
					msg.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_failToMaxAccountcount",
							WholeVariable.activity, R.string.class));
				} else {
					msg.obj = WholeVariable.activity.getString(Resource.getResId(
							"cyverel_dialog_failToRegister",
							WholeVariable.activity, R.string.class));
				}
				cyverelHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自动登录处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void AutoLoginBack(JSONObject jsonObject, CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			Message dismissMessage = new Message();
			// what 4 goes out first, before errortype is read.
			dismissMessage.what = 4;
			cyverelHandler.sendMessage(dismissMessage);

			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			if (errortype == 0) {
				// 已经登录标记
				getInstance().setLoginStatus(LoginStatus.Logined);
				// 开放ID
				openID = jsonObject.getInt("openID");
				// 登录令牌
				sessionkey = jsonObject.getString("sessionkey");

				proof = jsonObject.getString("proof");

				uuid = jsonObject.getString("uuid");

				uuidProof = jsonObject.getString("uuidProof");

				isBind = jsonObject.getInt("isBind") != 0;

				isSet = jsonObject.getInt("isSet") != 0;

				// 验证成功保存登录用户信息
				saveLoginInfo();
				// saveLoginInfo writes the stored count unchanged, then addLoginCount writes
				// count+1, so the isTip check below counts this login.
				addLoginCount();

				// 账号绑定提示
				if (!isBind && !isSet) {
					isTip = getLoginCount() % STEP != 0;
				}

				// sessionkey RC4解密
				String idstr = jsonObject.getString("id");
				// Same two-step id decryption as LoginBack, using the session key just received.
				String _sessionkey = RC4_java
						.decry_RC4(sessionkey, password);
				// 用户密码MD5的值为RC4密钥
				String cid = RC4_java.decry_RC4(idstr, _sessionkey);
				ID = Integer.parseInt(cid);

				Message msg1 = new Message();
				msg1.what = 2;
				cyverelHandler.sendMessage(msg1);

				// Unlike LoginBack, this method sends what 14 only on success.
				Message message = new Message();
				message.what = 14;
				message.obj = errortype;
				cyverelHandler.sendMessage(message);
			} else if (errortype == 18) {// 令牌超时
				Message msg2 = new Message();
				msg2.what = 12;
				msg2.arg1 = 0;
				msg2.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialog_tooLongtoLogin",
						WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(msg2);
			} else {
				// Any other error sends what 12 with arg1 1, then turns auto-login off and saves,
				// so the stored record no longer asks for it.
				Message msg2 = new Message();
				msg2.what = 12;
				msg2.arg1 = 1;
				cyverelHandler.sendMessage(msg2);

				isAuto = false;
				saveLoginInfo();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改密码处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void ChangePasswordBack(JSONObject jsonObject,
			CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			Message dismissMessage = new Message();
			dismissMessage.what = 4;
			cyverelHandler.sendMessage(dismissMessage);

			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			Message msg = new Message();
			// The single msg is sent once at the end on every path; success uses what 13, errors
			// use what 1.
			if (errortype == 0) {// 修改密码成功

				// 数据服务器生成的新 sessionKey
				sessionkey = jsonObject.getString("sessionkey");
				// 修改成功，记录新的密码
				password = newPwd;

				Message msg1 = new Message();
				msg1.what = 2;
				cyverelHandler.sendMessage(msg1);

				msg.what = 13;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialog_successToChangePwd",
						WholeVariable.activity, R.string.class));
			} else if (errortype == 16) {// session key错误
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_session_key_error", WholeVariable.activity,
						R.string.class));
			} else if (errortype == 33) {
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialog_userNotExist", WholeVariable.activity,
						R.string.class));
			} else if (errortype == 48) {// 用户密码错误
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_old_pwd_wrong", WholeVariable.activity,
						R.string.class));
			} else {
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialog_failToChangePwd",
						WholeVariable.activity, R.string.class));
			}
			cyverelHandler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户名处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void ChangeUsernameBack(JSONObject jsonObject,
			CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			Message dismissMessage = new Message();
			dismissMessage.what = 4;
			cyverelHandler.sendMessage(dismissMessage);
			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			Message msg = new Message();
			if (errortype == 0) {// 修改用户名成功
				// The old name is kept so its entry can be removed once saveLoginInfo has stored
				// the record under the new name; delUserName runs after the success message.
				String oldname=username;
				username = newUsername;
				sessionkey = jsonObject.getString("sessionkey");
				// 验证成功保存登录用户信息
				saveLoginInfo();

				msg.what = 13;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialog_successToChangeUsername",
						WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(msg);
				delUserName(oldname);
			} else if (errortype == 32) {// 用户名已经存在
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialog_username_already_exists",
						WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(msg);

			} else if(errortype==4){
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_failToMaxAccountcount",
						WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(msg);
			} else {
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialgo_unknownError", WholeVariable.activity,
						R.string.class));
				cyverelHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改用户名与密码处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void ChangeUsernamePasswordBack(JSONObject jsonObject,
			CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			Message dismissMessage = new Message();
			dismissMessage.what = 4;
			cyverelHandler.sendMessage(dismissMessage);

			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			Message msg = new Message();
			if (errortype == 0) {// 修改用户名成功

				// 验证成功保存登录用户信息
				isGuest = false;
				isKeepPwd = true;
				isAuto = true;
				username = newUsername;
				password = newPwd;
				saveLoginInfo();

				getInstance().setLoginStatus(LoginStatus.Logined);

				GuestInfoManager.clearGuestInfo(WholeVariable.activity);

				LoginRequest(cyverelHandler);
			} else if (errortype == 32) {// 用户名已经存在
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialog_username_already_exists",
						WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(msg);

			} else if(errortype==4){
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId("cyverel_dialog_failToMaxAccountcount",
						WholeVariable.activity, R.string.class));
				cyverelHandler.sendMessage(msg);
			} else {
				msg.what = 1;
				msg.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialgo_unknownError", WholeVariable.activity,
						R.string.class));
				cyverelHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息处理
	 * 
	 * @param jsonObject
	 * @param handler
	 */
	public void GetUserInfoBack(JSONObject jsonObject, Handler handler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {
			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			// Only a failure is logged; a successful reply changes nothing.
			if (errortype != 0) {
				CyveRelLog.i("CyverelSDK", ".........GetUserInfoBack is fail!");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注销处理
	 * 
	 * @param jsonObject
	 * @param cyverelHandler
	 */
	public void LogoutBack(JSONObject jsonObject, CyveRelHandler cyverelHandler) {
		CyveRelLog.i("CyverelSDK", jsonObject.toString());
		try {

			Message dismissMessage = new Message();
			dismissMessage.what = 4;
			cyverelHandler.sendMessage(dismissMessage);

			int errortype = jsonObject.getInt("errortype");// 返回错误信息
			if (errortype == 0) {
				Message msg2 = new Message();
				msg2.what = 3;
				msg2.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialog_successToLogout", WholeVariable.activity,
						R.string.class));
				cyverelHandler.sendMessage(msg2);
				// Both account types return to UNLogin. Accounts also turn auto-login off, save,
				// and reload with initLocalData so the in-memory fields match the saved record.
				loginStatus = LoginStatus.UNLogin;
				if (!isGuest) {
					isAuto = false;
					saveLoginInfo();
					initLocalData();
				}

			} else {
				Message msg2 = new Message();
				msg2.what = 1;
				msg2.obj = WholeVariable.activity.getString(Resource.getResId(
						"cyverel_dialgo_unknownError", WholeVariable.activity,
						R.string.class));
				cyverelHandler.sendMessage(msg2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存登录的用户账号信息
	 */
	public void saveLoginInfo() {
		// Writes a record built from the current fields, merged by addUser into the list for this
		// language app ID. The login count is the stored value, left unchanged.
		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		User lastUser = new User();
		lastUser.setUsername(username);
		lastUser.setIsAuto(isAuto);
		lastUser.setIsKeepPwd(isKeepPwd);
		lastUser.setIsDelete(isDelete);
		lastUser.setSessionkey(sessionkey);
		lastUser.setLoginCount(getLoginCount());
		// The password is written only when keep-password is on; otherwise the record keeps
		// whatever User starts with.
		if (isKeepPwd) {
			lastUser.setPassword(password);
		}
		String userJsonOld = sharedPre.getString("users"
				+ languageAppID, "[]");
		String userJsonNew = JSONOperate.getInstance().addUser(userJsonOld,
				lastUser);

		editor.putString(("users" + languageAppID), userJsonNew);
		editor.commit();
	}

	public void delUserName(String oldname) {
		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		String userJsonOld = sharedPre.getString("users"
				+ languageAppID, "[]");
		// Removes the named entry from the stored list; ChangeUsernameBack calls this after saving
		// the renamed record.
		String userJsonNew = JSONOperate.getInstance()
				.removeUserByUsername(userJsonOld, oldname);

		editor.putString(("users" + languageAppID), userJsonNew);
		editor.commit();
	}

	public void addLoginCount() {
		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		User lastUser = new User();
		lastUser.setUsername(username);
		lastUser.setIsAuto(isAuto);
		lastUser.setIsKeepPwd(isKeepPwd);
		lastUser.setIsDelete(isDelete);
		lastUser.setSessionkey(sessionkey);
		// Writes the same record as saveLoginInfo but with the count raised by one, e.g. a stored
		// 2 is written as 3.
		lastUser.setLoginCount(getLoginCount() + 1);
		if (isKeepPwd) {
			lastUser.setPassword(password);
		}
		String userJsonOld = sharedPre.getString("users"
				+ languageAppID, "[]");
		String userJsonNew = JSONOperate.getInstance().addUser(userJsonOld,
				lastUser);

		editor.putString(("users" + languageAppID), userJsonNew);
		editor.commit();
	}

	private int getLoginCount() {
		String languageAppID = CyveRelSDK.getInstance().getLanguageAppID();
		SharedPreferences sharedPre = WholeVariable.activity
				.getSharedPreferences("user",
						Context.MODE_PRIVATE);
		String userJson = sharedPre.getString("users"
				+ languageAppID, "[]");
		List<User> users = JSONOperate.getInstance().getListFromJson(userJson);
		int loginCount = 0;
		// The loop runs from last to first without breaking, so the first list entry that matches
		// case-insensitively wins. It returns 0 when nothing matches, and username must not be
		// null.
		for (int i = users.size() - 1; i >= 0; i--)// 读本地
		{
			if (username.equalsIgnoreCase(users.get(i).getUsername())) {
				loginCount = users.get(i).getLoginCount();
			}
		}
		return loginCount;
	}

	/**
	 * 获取设备id
	 * 
	 * @return 设备id
	 */
	private String getDeviceId() {
		String deviceId;
		try {
			TelephonyManager tm = (TelephonyManager) WholeVariable.activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception here, or a null ID on devices without telephony, falls back to the
			// Android ID setting.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			deviceId = Settings.System.getString(
					WholeVariable.activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}

		if (deviceId == null) {
			// 平板或非手机设备无deviceId
			deviceId = Settings.System.getString(
					WholeVariable.activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		return deviceId;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public int getOpenID() {
		return openID;
	}

	public void setOpenID(int openID) {
		this.openID = openID;
	}

	public String getGuestname() {
		return guestname;
	}

	public void setGuestname(String guestname) {
		this.guestname = guestname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public boolean isKeepPwd() {
		return isKeepPwd;
	}

	public void setKeepPwd(boolean isKeepPwd) {
		this.isKeepPwd = isKeepPwd;
	}

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	public String getOldPwd() {
		return oldPwd;
	}

	public void setOldPwd(String oldPwd) {
		this.oldPwd = oldPwd;
	}

	public String getNewPwd() {
		return newPwd;
	}

	public void setNewPwd(String newPwd) {
		this.newPwd = newPwd;
	}

	public String getNewUsername() {
		return newUsername;
	}

	public void setNewUsername(String newUsername) {
		this.newUsername = newUsername;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getProof() {
		return proof;
	}

	public void setProof(String proof) {
		this.proof = proof;
	}

	public String getUuid() {
		return uuid;
	}

	public String getUuidProof() {
		return uuidProof;
	}

	public String getPlatform() {
		// Stores a fixed default when the platform is null or empty. LoginRequest reads the field
		// directly, so it only sees the default after getPlatform has run.
		if (platform == null || platform.equals("")) {
			platform = "ilgp";
		}
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public LoginStatus getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(LoginStatus loginStatus) {
		this.loginStatus = loginStatus;
	}

	public Boolean getIsLogoutPushLoginView() {
		return isLogoutPushLoginView;
	}

	public void setIsOpenLoginActivityWhenLogout(
			Boolean isLogoutPushLoginView) {
		// Sets the flag returned by getIsLogoutPushLoginView.
		this.isLogoutPushLoginView = isLogoutPushLoginView;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public Boolean getIsBind() {
		return isBind;
	}

	public void setIsBind(Boolean isBind) {
		this.isBind = isBind;
	}

	public Boolean getIsSet() {
		return isSet;
	}

	public void setIsSet(Boolean isSet) {
		this.isSet = isSet;
	}

	public Boolean getIsTip() {
		return isTip;
	}

	public void setIsTip(Boolean isTip) {
		this.isTip = isTip;
	}

	public Boolean getIsGuestTip() {
		return isGuestTip;
	}

	public void setIsGuestTip(Boolean isGuestTip) {
		this.isGuestTip = isGuestTip;
	}

	/**
	 * getIsGuest and isGuest read the same field, and setIsGuest and setGuest write it.
	 */
	public Boolean getIsGuest() {
		return isGuest;
	}

	public void setIsGuest(Boolean isGuest) {
		this.isGuest = isGuest;
	}

	public Boolean getIsFirst() {
		return isFirst;
	}

	public void setIsFirst(Boolean isFirst) {
		this.isFirst = isFirst;
	}

	public Handler getLoginActivityHandler() {
		return loginActivityHandler;
	}

	public void setLoginActivityHandler(Handler loginActivityHandler) {
		this.loginActivityHandler = loginActivityHandler;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}

}
