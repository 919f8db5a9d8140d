package com.cyverel.sdk.util;

/**
 * 用户名与密码校验
 */
public class Validation {

	/** guest names start with "guest" */
	public static boolean isGuest(String username) {
		return username.startsWith("guest");
	}

	/** 6-20 letters, digits or '_', the first a letter */
	public static boolean isUsernameValid(String username) {
		return username.matches("[A-Za-z][A-Za-z0-9_]{5,19}");
	}

	/** a valid name that is not a guest name */
	public static boolean isRegUsernameValid(String username) {
		return isUsernameValid(username) && !isGuest(username);
	}

	/** 6-20 characters without spaces */
	public static boolean isPasswordValid(String password) {
		return password.matches("\\S{6,20}");
	}
}
