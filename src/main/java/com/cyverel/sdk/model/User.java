/*
 * Account record kept on the device; JSONOperate writes each field to JSON under the same names
 * and reads it back.
 */
package com.cyverel.sdk.model;

/**
 * 本地保存的用户账号
 */
public class User {
	private String username;
	private String password; // 密码MD5
	private String sessionkey;
	/**
	 * Boxed and false by default; JSONOperate fills it through optBoolean, which gives false,
	 * never null, when the key is missing.
	 */
	private Boolean isAuto = false; // 是否自动登录
	private Boolean isKeepPwd = false; // 是否记住密码
	private boolean isDelete;
	/**
	 * Starts at 0, and optInt also reads a missing count as 0.
	 */
	private int loginCount;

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

	public String getSessionkey() {
		return sessionkey;
	}

	public void setSessionkey(String sessionkey) {
		this.sessionkey = sessionkey;
	}

	public Boolean getIsAuto() {
		return isAuto;
	}

	public void setIsAuto(Boolean isAuto) {
		this.isAuto = isAuto;
	}

	public Boolean getIsKeepPwd() {
		return isKeepPwd;
	}

	public void setIsKeepPwd(Boolean isKeepPwd) {
		this.isKeepPwd = isKeepPwd;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	public void setIsDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public int getLoginCount() {
		return loginCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}
}
