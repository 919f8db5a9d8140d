package com.cyverel.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密 (plain Java: the stand-in server uses it too).
 */
public class MD5Encrypt {

	/**
	 * @return the 32 lowercase hex digits of the MD5 of s's UTF-8 bytes
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes(RC4_java.UTF8));
			return RC4_java.toHex(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
