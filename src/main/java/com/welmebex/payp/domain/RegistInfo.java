/*
 * Serializable holder for the first registration step: login name, login and pay passwords,
 * security question and answer, email, mobile, nickname and password expiry. Every field is a
 * plain String with a getter and setter. Nothing is validated, trimmed or encoded here, so later
 * steps read exactly what the setters received.
 */
package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: RegistInfo <br>
 * 注册第一步填写的信息
 */
@SuppressWarnings("serial")
public class RegistInfo implements Serializable {

	// 登录名
	private String loginName;

	// 登录密码
	private String loginPsw;

	// 支付密码
	private String payPsw;

	// 密码提示问题
	private String question;

	// 问题答案
	private String result;

	// 邮箱
	private String email;

	// 手机号
	private String mobile;

	// 昵称
	private String nickName;

	// 密码有效期
	private String passExpiration;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	/**
	 * Returns the password exactly as set; this class applies no hashing or encoding, so any
	 * protection happens wherever the value is sent.
	 */
	public String getLoginPsw() {
		return loginPsw;
	}

	public void setLoginPsw(String loginPsw) {
		this.loginPsw = loginPsw;
	}

	public String getPayPsw() {
		return payPsw;
	}

	public void setPayPsw(String payPsw) {
		this.payPsw = payPsw;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Kept as an untyped String; its unit and format are whatever the caller stored.
	 */
	public String getPassExpiration() {
		return passExpiration;
	}

	public void setPassExpiration(String passExpiration) {
		this.passExpiration = passExpiration;
	}

}
