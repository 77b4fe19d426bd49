package com.welmebex.payp.domain;

/**
 * 类名: UserInfoByName <br>
 * 按用户名查询的用户信息
 */
public class UserInfoByName {

	// 结果码
	private String rs;

	// 结果描述
	private String desc;

	// 真实姓名
	private String trueName;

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

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	@Override
	public String toString() {
		return "UserInfoByName [rs=" + rs + ", desc=" + desc + ", trueName=" + trueName + "]";
	}

}
