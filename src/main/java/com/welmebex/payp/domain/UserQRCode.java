/*
 * Reply to a user lookup by QR code: the inherited rs and desc plus user name, user id, account
 * type flag and status. Only the user name has a getter. Id, flag and status can be set but are
 * visible only through toString.
 */
package com.welmebex.payp.domain;

/**
 * 类名: UserQRCode <br>
 * 按二维码查询的用户信息
 */
public class UserQRCode extends Items {

	// 用户名
	private String userName;

	// 用户ID
	private String userId;

	// 账户类型
	private String userFlag;

	// 用户状态
	private String status;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserFlag(String userFlag) {
		this.userFlag = userFlag;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "UserQRCode [rs=" + getRs() + ", desc=" + getDesc() + ", userName=" + userName + ", userId=" + userId
				+ ", userFlag=" + userFlag + ", status=" + status + "]";
	}

}
