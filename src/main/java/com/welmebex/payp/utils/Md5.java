/*
 * Computes HMAC-MD5 over a UTF-8 string with a UTF-8 key and keeps the 16-byte result in the
 * instance. getDigest returns that result and stringify turns it into lowercase hex. hmac_Md5 must
 * run first, because getDigest returns null until then. The constructor ignores its argument.
 */
package com.welmebex.payp.utils;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HMAC-MD5 (RFC 2104)
 */
public class Md5 {

	private static final int BLOCK_SIZE = 64;

	// 最近一次计算的摘要
	private byte[] digest;

	public Md5(String inStr) {
		super();
	}

	/**
	 * 以key对data做HMAC-MD5，字符串均按UTF-8取字节
	 * @param data 源字符串
	 * @param key 密钥
	 * @throws IOException 不支持MD5时
	 */
	public void hmac_Md5(String data, String key) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] k = key.getBytes("UTF-8");
			// 密钥长于分组时先做摘要
			if (k.length > BLOCK_SIZE) {
				k = md.digest(k);
			}
			byte[] ipad = new byte[BLOCK_SIZE];
			byte[] opad = new byte[BLOCK_SIZE];
			for (int i = 0; i < BLOCK_SIZE; i++) {
				// Keys shorter than the 64-byte block are padded with zero bytes before being
				// XORed with the pad constants.
				byte b = i < k.length ? k[i] : 0;
				ipad[i] = (byte) (b ^ 0x36);
				opad[i] = (byte) (b ^ 0x5c);
			}
			md.update(ipad);
			md.update(data.getBytes("UTF-8"));
			// digest() also resets md, so the outer hash starts fresh with opad and then takes the
			// 16-byte inner result.
			byte[] inner = md.digest();
			md.update(opad);
			md.update(inner);
			digest = md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	public byte[] getDigest() {
		return digest;
	}

	/**
	 * 字节转小写十六进制，null返回null
	 */
	public static String stringify(byte[] digest) {
		if (digest == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(digest.length * 2);
		for (byte b : digest) {
			// Masking after the shift keeps a negative byte from producing a negative nibble: 0xA5
			// (-91) yields 'a' and then '5'.
			sb.append(Character.forDigit((b >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(b & 0x0f, 16));
		}
		return sb.toString();
	}

}
