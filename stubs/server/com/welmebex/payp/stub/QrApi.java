/*
 * 桩服务器：二维码与修改密码（URL_CREATEQR、二维码图片、URL_USERNAME_BYQRCODE、URL_MODIFY_PWD）。
 */
package com.welmebex.payp.stub;

class QrApi {

	static void register(final PayServer s) {
	}
}
