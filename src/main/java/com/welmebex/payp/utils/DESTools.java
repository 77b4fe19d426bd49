/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, turning the ciphertext
 * into Base64 text and back. Both methods derive the key the same way. Both catch every exception
 * and return an empty string, so a caller cannot tell a failure from an empty result.
 */
package com.welmebex.payp.utils;

import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密：DES/ECB/PKCS5Padding，密钥取UTF-8的前8个字节，密文为Base64文本
 */
public class DESTools {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * 加密
	 * @param key 密钥
	 * @param data 明文
	 * @return Base64密文，失败返回""
	 */
	public static String encrypt(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
			byte[] b = cipher.doFinal(data.getBytes("UTF-8"));
			return Base64.getEncoder().encodeToString(b);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 解密
	 * @param key 密钥
	 * @param data Base64密文
	 * @return 明文，失败返回""
	 */
	public static String decrypt(String key, String data) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
			// The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
			// so wrapped ciphertext still decodes.
			byte[] b = cipher.doFinal(Base64.getMimeDecoder().decode(data));
			return new String(b, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// 密钥不足8字节时补0
	private static SecretKeySpec keySpec(String key) throws Exception {
		// Bytes after the eighth are dropped, so two keys that share their first 8 UTF-8 bytes
		// encrypt identically.
		byte[] k = Arrays.copyOf(key.getBytes("UTF-8"), 8);
		return new SecretKeySpec(k, "DES");
	}

}
