/*
 * 桩服务器：登录与用户信息（URL_LOGIN、URL_USERINFO_BYID）。
 * rs：1 成功，4 没有该用户（或账户类型不符），6 密码错误。
 */
package com.welmebex.payp.stub;

import java.util.Map;

import com.welmebex.payp.stub.Store.User;

class LoginApi {

	static void register(final PayServer s) {
		s.on("/user/login", ex -> {
			Map<String, String> f = ex.form();
			User u = s.store.userByName(f.get("userName"));
			if (u == null || !u.loginFlag.equals(f.get("loginFlag"))) {
				ex.xml(PayServer.items("rs", "4", "desc", "没有该用户"));
			} else if (!u.loginPass.equals(f.get("loginPass"))) {
				ex.xml(PayServer.items("rs", "6", "desc", "用户名或密码错误"));
			} else {
				ex.xml(userInfo(s.store, u));
			}
		});
		s.on("/user/infoById", ex -> {
			User u = s.store.userById(ex.form().get("userId"));
			ex.xml(u == null ? PayServer.items("rs", "4", "desc", "没有该用户") : userInfo(s.store, u));
		});
	}

	/** rs 1 与用户信息；余额在 Store 的锁内读取，与转账等改动互斥 */
	static String userInfo(Store store, User u) {
		synchronized (store) {
			return "<items>" + PayServer.tags("rs", "1", "desc", "成功") + "<userInfo>"
					+ PayServer.tags("userId", u.userId, "userName", u.userName, "loginFlag", u.loginFlag, "trueName", u.trueName,
							"status", u.status, "vipStatus", u.vipStatus, "mleft", Store.money(u.mleft), "mfree", Store.money(u.mfree()),
							"mfreeze", Store.money(u.mfreeze), "drawCardStatus", u.drawCardStatus, "picUrl", u.picUrl)
					+ "</userInfo></items>";
		}
	}
}
