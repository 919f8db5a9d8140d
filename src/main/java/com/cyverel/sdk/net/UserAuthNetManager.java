/*
 * Turns account operations into GET urls and starts one RequestThread per call. Each public
 * request method passes its name/value pairs to buildUrl, which puts them on the host and port
 * CyveRelStartServer holds at that moment, so the server list must be loaded first. Results come
 * back later on the given CyveRelHandler, not as return values.
 */
package com.cyverel.sdk.net;

import com.cyverel.sdk.component.CyveRelHandler;
import com.cyverel.sdk.controller.CyveRelStartServer;
import com.cyverel.sdk.thread.RequestThread;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 账号网络请求: each call is a GET of http://host:port/cyverel/cmd?params to the current
 * server; the answer goes to AuthLogicController's ...Back method through ReadThread.
 */
public class UserAuthNetManager {
	private static UserAuthNetManager instance = null;

	private UserAuthNetManager() {
	}

	public static UserAuthNetManager getInstance() {
		if (instance == null) {
			instance = new UserAuthNetManager();
		}
		return instance;
	}

	/**
	 * @param params
	 *            name, value, name, value, ...
	 * @return the url of cmd on the current server, the values URL-encoded
	 */
	public String buildUrl(String cmd, String... params) {
		CyveRelStartServer startServer = CyveRelStartServer.getInstance();
		// Host and port are read on each call, so urls built after a server switch go to the new
		// server.
		StringBuilder url = new StringBuilder("http://" + startServer.getHost()
				+ ":" + startServer.getPort() + "/cyverel/" + cmd);
		try {
			// params must hold an even count: the loop steps by two and reads params[i + 1]. The
			// first pair opens with ?, the rest with &, and values are URL-encoded while names are
			// not: username "a b" and appid "7" give ?username=a+b&appid=7.
			for (int i = 0; i < params.length; i += 2) {
				// String.valueOf turns a null value into the text null.
				url.append(i == 0 ? "?" : "&").append(params[i]).append("=")
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on Java, so this branch is not reached in practice.
			e.printStackTrace();
		}
		return url.toString();
	}

	/**
	 * 安装信息
	 */
	public void setFirstOpenApp(String appID, String pkgname, String epid,
			CyveRelHandler cyverelHandler) {
		// firstopen carries no username or session, only app and device identifiers.
		String url = buildUrl("firstopen", "appid", appID, "pkgname", pkgname,
				"epid", epid);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 获取本设备的用户名列表
	 */
	public void ObtainUsersList(String platform, String deviceId,
			CyveRelHandler cyverelHandler) {
		String url = buildUrl("userslist", "platform", platform, "deviceid",
				deviceId);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 保存用户名到本设备的列表
	 */
	public void saveUserToServer(String platform, String deviceId,
			String username, CyveRelHandler cyverelHandler) {
		String url = buildUrl("saveuser", "platform", platform, "deviceid",
				deviceId, "username", username);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 请求登录
	 */
	public void RequestLogin(String username, String appID, String appkey,
			String platform, CyveRelHandler cyverelHandler) {
		String url = buildUrl("requestlogin", "username", username, "appid",
				appID, "appkey", appkey, "platform", platform);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 登录验证
	 */
	public void LoginProof(String username, String appID, String proof,
			String platform, boolean isAuto, CyveRelHandler cyverelHandler) {
		// isAuto is sent as 1 or 0.
		String url = buildUrl("login", "username", username, "appid", appID,
				"proof", proof, "platform", platform, "isauto", isAuto ? "1"
						: "0");
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 注册
	 */
	public void RegisterAccount(String username, String password, int random,
			String appID, String appkey, CyveRelHandler cyverelHandler,
			String device) {
		// random is sent in decimal, a negative value with its minus sign.
		String url = buildUrl("register", "username", username, "password",
				password, "random", String.valueOf(random), "appid", appID,
				"appkey", appkey, "device", device);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 自动登录验证
	 */
	public void AutoLoginProof(String username, String appID, String proof,
			boolean isAuto, String sessionkey, CyveRelHandler cyverelHandler) {
		// Unlike login, autologin also sends the stored sessionkey and sends no platform.
		String url = buildUrl("autologin", "username", username, "appid",
				appID, "proof", proof, "isauto", isAuto ? "1" : "0",
				"sessionkey", sessionkey);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 注销
	 */
	public void Logout(String username, String appID,
			CyveRelHandler cyverelHandler) {
		String url = buildUrl("logout", "username", username, "appid", appID);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 修改密码
	 */
	public void ChangePassword(String username, String appID,
			String sessionkey, String proof, CyveRelHandler cyverelHandler) {
		String url = buildUrl("changepwd", "username", username, "appid",
				appID, "sessionkey", sessionkey, "proof", proof);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 修改用户名
	 */
	public void ChangeUsername(String proof, String appID, String sessionkey,
			CyveRelHandler cyverelHandler) {
		String url = buildUrl("changename", "proof", proof, "appid", appID,
				"sessionkey", sessionkey);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 游客修改用户名与密码(绑定账号)
	 */
	public void ChangeUsernamePassword(String proof, String appID,
			String sessionkey, CyveRelHandler cyverelHandler) {
		// Sends the same three fields as ChangeUsername; only the cmd differs.
		String url = buildUrl("changenamepwd", "proof", proof, "appid", appID,
				"sessionkey", sessionkey);
		new RequestThread(url, cyverelHandler).start();
	}

	/**
	 * 获取用户信息
	 */
	public void GetUserInfo(int openID, CyveRelHandler cyverelHandler) {
		String url = buildUrl("userinfo", "openid", String.valueOf(openID));
		new RequestThread(url, cyverelHandler).start();
	}
}
