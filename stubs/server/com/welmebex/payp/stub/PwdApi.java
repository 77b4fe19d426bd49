/*
 * 桩服务器：找回密码（URL_RESET_PWD1、URL_RESET_PWD2）。
 * 第 1 步按登录名给出密码提示问题；第 2 步核对答案；第 3 步（须先答对）设置新的登录密码。
 * rs：1 成功，2 参数错误（两次密码不一致或为空），4 没有该用户，6 答案错误，7 未通过提示问题。
 */
package com.welmebex.payp.stub;

import java.util.Map;

import com.welmebex.payp.stub.Store.User;

class PwdApi {

	/** Store.User.extra 中记下已答对提示问题，第 3 步用掉 */
	private static final String ANSWERED = "resetPwdAnswered";

	static void register(final PayServer s) {
		s.on("/user/resetPwd1", ex -> {
			User u = s.store.userByName(ex.form().get("loginName"));
			ex.xml(u == null ? PayServer.items("rs", "4", "desc", "没有该用户", "step", "1")
					: PayServer.items("rs", "1", "desc", "成功", "step", "1", "question", u.question));
		});
		s.on("/user/resetPwd2", ex -> {
			Map<String, String> f = ex.form();
			String step = f.get("step");
			String rs, desc;
			synchronized (s.store) {
				User u = s.store.userByName(f.get("loginName"));
				if (u == null) {
					rs = "4";
					desc = "没有该用户";
				} else if ("2".equals(step)) {
					boolean ok = u.answer.equals(f.get("answer"));
					if (ok) {
						u.extra.put(ANSWERED, "1");
					}
					rs = ok ? "1" : "6";
					desc = ok ? "成功" : "密码提示问题答案错误";
				} else if (!"3".equals(step) || u.extra.remove(ANSWERED) == null) {
					rs = "7";
					desc = "请先回答密码提示问题";
				} else if (f.get("newPass") == null || f.get("newPass").isEmpty() || !f.get("newPass").equals(f.get("reNewPass"))) {
					u.extra.put(ANSWERED, "1");
					rs = "2";
					desc = "两次输入的密码不一致";
				} else {
					u.loginPass = f.get("newPass");
					rs = "1";
					desc = "成功";
				}
			}
			ex.xml(PayServer.items("rs", rs, "desc", desc, "step", step));
		});
	}
}
