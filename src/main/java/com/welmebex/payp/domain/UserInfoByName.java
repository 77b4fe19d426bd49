/*
 * Reply to a user lookup by user name, adding only the user's real name to the inherited rs and
 * desc.
 */
package com.welmebex.payp.domain;

/**
 * 类名: UserInfoByName <br>
 * 按用户名查询的用户信息
 */
public class UserInfoByName extends Items {

	// 真实姓名
	private String trueName;

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	@Override
	public String toString() {
		return "UserInfoByName [rs=" + getRs() + ", desc=" + getDesc() + ", trueName=" + trueName + "]";
	}

}
