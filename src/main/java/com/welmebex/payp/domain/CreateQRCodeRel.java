package com.welmebex.payp.domain;

/**
 * 类名: CreateQRCodeRel <br>
 * 生成二维码结果
 */
public class CreateQRCodeRel {

	// 结果码
	private String rs;

	// 结果描述
	private String desc;

	// 二维码图片地址
	private String url;

	public String getRs() {
		return rs;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "CreateQRCodeRel [rs=" + rs + ", desc=" + desc + ", url=" + url + "]";
	}

}
