/*
 * A raw HashMap whose second constructor stores its two arguments under the literal keys "key" and
 * "value".
 */
package com.welmebex.payp.domain;

import java.util.HashMap;

@SuppressWarnings("serial")
public class KeyValue extends HashMap{
	public KeyValue() {
		super();
	}
	public KeyValue(String key,String value) {
		super();
		put("key", key);
		put("value", value);
	}
}
