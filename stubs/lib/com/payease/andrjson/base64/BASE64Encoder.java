// Stand-in for com.payease.andrjson.base64.BASE64Encoder from PayEase's andrjson library (not
// available); hands on to java.util.Base64, encodeBuffer breaking lines like the old sun encoder.
package com.payease.andrjson.base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {

	// 旧编码器每行57字节(76个字符)
	private static final int LINE_LENGTH = 76;

	/**
	 * Base64编码，不换行
	 */
	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/**
	 * Base64编码，每76个字符换行，最后一行也以换行结束
	 */
	public String encodeBuffer(byte[] data) {
		if (data.length == 0) {
			return "";
		}
		byte[] lineSeparator = "\n".getBytes(StandardCharsets.US_ASCII);
		return Base64.getMimeEncoder(LINE_LENGTH, lineSeparator).encodeToString(data) + "\n";
	}

}
