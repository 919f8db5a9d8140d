package com.cyverel.sdk.util;

import java.nio.charset.Charset;

/**
 * RC4加密 (plain Java: the stand-in server uses it too). The key is the UTF-8 bytes of the key
 * string; the cipher text travels as lowercase hex.
 */
public class RC4_java {

	static final Charset UTF8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return the lowercase hex of RC4(key) over data's UTF-8 bytes
	 */
	public static String encry_RC4(String data, String key) {
		return toHex(rc4(data.getBytes(UTF8), key));
	}

	/**
	 * Inverse of encry_RC4.
	 */
	public static String decry_RC4(String data, String key) {
		byte[] bytes = new byte[data.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(rc4(bytes, key), UTF8);
	}

	private static byte[] rc4(byte[] input, String key) {
		byte[] k = key.getBytes(UTF8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++) {
			s[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
			int t = s[i];
			s[i] = s[j];
			s[j] = t;
		}
		byte[] output = new byte[input.length];
		int x = 0;
		int y = 0;
		for (int n = 0; n < input.length; n++) {
			x = (x + 1) & 0xff;
			y = (y + s[x]) & 0xff;
			int t = s[x];
			s[x] = s[y];
			s[y] = t;
			output[n] = (byte) (input[n] ^ s[(s[x] + s[y]) & 0xff]);
		}
		return output;
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0xf]).append(HEX[b & 0xf]);
		}
		return sb.toString();
	}
}
