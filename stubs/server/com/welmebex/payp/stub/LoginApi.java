/*
 * 桩服务器：登录与用户信息（URL_LOGIN、URL_USERINFO_BYID）。
 */
package com.welmebex.payp.stub;

class LoginApi {

	static void register(final PayServer s) {
	}
}
