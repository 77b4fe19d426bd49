/*
 * 桩服务器：账单与账单操作（URL_BILL_ALL、URL_RECHARGE_LIST、URL_TRANSFER_LIST、URL_ACCEPT_PAYMENT、URL_PAY_PAYMENT、URL_CANCEL_PAYMENT、URL_ACCEPT_CANCEL_PAYMENT）。
 */
package com.welmebex.payp.stub;

class BillApi {

	static void register(final PayServer s) {
	}
}
