/*
 * Base server reply with a result code rs and its description desc, both Strings. AppInfo,
 * CreateQRCodeRel, RetirePwd, UserInfoByName and UserQRCode extend it and print rs and desc in
 * their own toString.
 */
package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: Items <br>
 * 服务器返回结果
 */
@SuppressWarnings("serial")
public class Items implements Serializable {

	// 结果码
	private String rs;

	// 结果描述
	private String desc;

	public String getRs() {
		return rs;
	}

	public void setRs(String rs) {
		this.rs = rs;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String toString() {
		return "Items [rs=" + rs + ", desc=" + desc + "]";
	}

}
