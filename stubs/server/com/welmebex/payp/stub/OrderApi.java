/*
 * 桩服务器：充值与订单支付（URL_RECHARGE_UPMP、URL_ORDER_INFO、订单发送）。
 */
package com.welmebex.payp.stub;

class OrderApi {

	static void register(final PayServer s) {
	}
}
