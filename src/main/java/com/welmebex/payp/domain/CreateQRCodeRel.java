/*
 * Server reply to a QR code creation request: the inherited rs and desc plus the url of the QR
 * code image.
 */
package com.welmebex.payp.domain;

/**
 * 类名: CreateQRCodeRel <br>
 * 生成二维码结果
 */
public class CreateQRCodeRel extends Items {

	// 二维码图片地址
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "CreateQRCodeRel [rs=" + getRs() + ", desc=" + getDesc() + ", url=" + url + "]";
	}

}
