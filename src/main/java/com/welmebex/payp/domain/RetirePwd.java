/*
 * Server reply for a password recovery step: the inherited rs and desc plus the step and the
 * security question. The step can be set but has no getter, so it appears only in toString.
 */
package com.welmebex.payp.domain;

/**
 * 类名: RetirePwd <br>
 * 找回密码结果
 */
@SuppressWarnings("serial")
public class RetirePwd extends Items {

	// 步骤
	private String step;

	// 密码提示问题
	private String question;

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
		return "RetirePwd [rs=" + getRs() + ", desc=" + getDesc() + ", step=" + step + ", question=" + question + "]";
	}

}
