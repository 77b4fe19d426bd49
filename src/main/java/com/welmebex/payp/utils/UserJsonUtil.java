/*
 * Adds a digest of the JSON object's values to the object under "md5", then returns the result of
 * DESTools.encrypt called with a fixed string and the object's text. Any exception returns "".
 */
package com.welmebex.payp.utils;

import java.util.Iterator;

import net.sf.json.JSONObject;

public class UserJsonUtil {
	
	/**
	 * 将Json中的各个参数，加密测试
	 */
	public static String encryptJsonUser(JSONObject jobj){
		
		try {
			StringBuffer buf = new StringBuffer();
			
			// Values are concatenated in key iteration order with no separators, so
			// {"a":"1","b":"23"} and {"a":"12","b":"3"} give the same digest input. An existing
			// "md5" value is included in the digest and then overwritten.
			for(Iterator it = jobj.keys() ; it.hasNext();){
				String key = it.next().toString();
				String val = jobj.getString(key);
				buf.append(val);
			}
			Md5 md5 = new Md5("");
			md5.hmac_Md5(buf.toString(), "test");
			byte [] b = md5.getDigest();
			String digestString = Md5.stringify(b);

			
			// Changes the caller's JSONObject itself.
			jobj.put("md5",digestString);

			return  DESTools.encrypt("testtest", jobj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		
	}

}
