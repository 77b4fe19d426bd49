/*
 * 桩服务器：找回密码（URL_RESET_PWD1、URL_RESET_PWD2）。
 */
package com.welmebex.payp.stub;

class PwdApi {

	static void register(final PayServer s) {
	}
}
