// Stand-in for com.payease.andrjson.base64.BASE64Decoder from PayEase's andrjson library (not
// available); hands on to java.util.Base64's MIME decoder.
package com.payease.andrjson.base64;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	/**
	 * Base64解码，忽略换行
	 */
	public byte[] decodeBuffer(String data) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(data);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}

}
