/*
 * Login states a user can be in, one per constant.
 */
package com.cyverel.sdk.define;

/**
 * 用户登录状态
 */
public enum LoginStatus {
	UNLogin, LoginRequest, Logined, GuestLogined
}
