/*
 * 桩服务器：付款与收款（URL_USERINFO_BUUSERNAME、URL_PAYMENT、URL_RECIVABILE）。
 */
package com.welmebex.payp.stub;

class TradeApi {

	static void register(final PayServer s) {
	}
}
