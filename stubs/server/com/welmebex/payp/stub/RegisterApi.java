/*
 * 桩服务器：注册（URL_REGISTER）。
 */
package com.welmebex.payp.stub;

class RegisterApi {

	static void register(final PayServer s) {
	}
}
