/*
 * Pairs the Items result of a login or user info query with the UserInfo it returned. Unlike Items
 * it is not Serializable, and either part stays null until set, which toString then prints as
 * null.
 */
package com.welmebex.payp.domain;

/**
 * 类名: LoginRel <br>
 * 登录及用户信息查询结果
 */
public class LoginRel {

	// 结果
	private Items items;

	// 用户信息
	private UserInfo userInfo;

	public Items getItems() {
		return items;
	}

	public void setItems(Items items) {
		this.items = items;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	@Override
	public String toString() {
		return "LoginRel [items=" + items + ", userInfo=" + userInfo + "]";
	}

}
