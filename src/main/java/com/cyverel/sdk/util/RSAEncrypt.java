/*
 * Holds one RSA public key, parsed once from the base64 X.509 text in PUBLIC_KEY, and encrypts
 * strings under it. getInstance builds the object on its first call, and encrypt then uses the
 * parsed key to turn a string's UTF-8 bytes into base64 cipher text.
 */
package com.cyverel.sdk.util;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.bouncycastle.util.encoders.Base64;

/**
 * RSA加密 under the SDK server's public key.
 */
public class RSAEncrypt {
	private static RSAEncrypt instance = null;

	/** X.509 public key of the SDK server, base64 */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDVVcb1w7zAkUw8BvoncA3eyeMO488NJ9IUKHfjSwlr4zatq1RSjdQ6GEqZVavwfo1rq38ENrcaawZ++5JDVeejvTqbfpy1BOqYe7lDn+u2HmVBoveTavJmvnZdEHruk5cqLxEh5JgLpqJmkWK8HTQkNYI0RIbqoPG10879oYrz9wIDAQAB";

	private PublicKey publicKey;

	/**
	 * A key that fails to decode or parse surfaces as an IllegalStateException from the first
	 * getInstance call.
	 */
	private RSAEncrypt() {
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static RSAEncrypt getInstance() {
		if (instance == null) {
			instance = new RSAEncrypt();
		}
		return instance;
	}

	/**
	 * @return the base64 of RSA/ECB/PKCS1Padding over s's UTF-8 bytes
	 */
	public String encrypt(String s) {
		try {
			// A new Cipher is made on each call, so calls never share cipher state.
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return new String(Base64.encode(cipher.doFinal(s.getBytes(RC4_java.UTF8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
