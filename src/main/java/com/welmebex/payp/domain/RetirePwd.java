package com.welmebex.payp.domain;

import java.io.Serializable;

/**
 * 类名: RetirePwd <br>
 * 找回密码结果
 */
@SuppressWarnings("serial")
public class RetirePwd implements Serializable {

	// 结果码
	private String rs;

	// 结果描述
	private String desc;

	// 步骤
	private String step;

	// 密码提示问题
	private String question;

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

	public void setStep(String step) {
		this.step = step;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	@Override
	public String toString() {
		return "RetirePwd [rs=" + rs + ", desc=" + desc + ", step=" + step + ", question=" + question + "]";
	}

}
