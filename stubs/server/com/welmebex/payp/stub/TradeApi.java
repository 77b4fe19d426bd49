/*
 * 桩服务器：付款与收款（URL_USERINFO_BUUSERNAME、URL_PAYMENT、URL_RECIVABILE）。
 * 按用户名查询：rs 1 与 trueName，4 没有该用户。
 * 付款与收款的结果 {rnt, key}：rnt 1 成功（key 为交易号），0 请求无效（md5 不符、用户或金额不对），
 * 2 支付密码错误，3 可用余额不足。
 */
package com.welmebex.payp.stub;

import java.math.BigDecimal;

import com.welmebex.payp.stub.Store.Trade;
import com.welmebex.payp.stub.Store.User;

import net.sf.json.JSONObject;

class TradeApi {

	/** RecivableResultUI 解密所用的字面密钥 */
	static final String RECIVABLE_KEY = "DES_KEY_PLACEHOLDER";

	static void register(final PayServer s) {
		s.on("/user/infoByName", ex -> {
			User u = s.store.userByName(ex.form().get("userName"));
			ex.xml(u == null ? PayServer.items("rs", "4", "desc", "没有该用户") : PayServer.items("rs", "1", "desc", "成功", "trueName", u.trueName));
		});
		// 付款：uid1 付给 uname2，对方接收前冻结付款人的钱
		s.on("/trade/payment", ex -> {
			JSONObject j = ex.secure();
			String rnt = "0", key = "";
			synchronized (s.store) {
				Trade t = j == null ? null : trade(s.store, j, false);
				if (t != null) {
					User payer = s.store.userById(t.sUid);
					String refusal = payer.refusePay(j.optString("paypass"), t.money);
					if (refusal != null) {
						rnt = refusal;
					} else {
						t.sendpass = j.optString("sendpass");
						t.status = "未接收";
						payer.mfreeze = payer.mfreeze.add(t.money);
						s.store.trades.add(t);
						rnt = "1";
						key = t.sid;
					}
				}
			}
			ex.desJson(result(rnt, key), PayServer.DES_KEY);
		});
		// 收款：uid1 请 uname2 付款
		s.on("/trade/recivable", ex -> {
			JSONObject j = ex.secure();
			String rnt = "0", key = "";
			synchronized (s.store) {
				Trade t = j == null ? null : trade(s.store, j, true);
				if (t != null) {
					t.status = "未付款";
					s.store.trades.add(t);
					rnt = "1";
					key = t.sid;
				}
			}
			ex.desJson(result(rnt, key), RECIVABLE_KEY);
		});
	}

	/**
	 * 新交易（未存入）：付款时 uid1 付给 uname2，收款请求时 uname2 付给 uid1（sUid 付款，gUid 收款）；
	 * 用户不存在、是同一人或金额不是正数时为 null
	 */
	private static Trade trade(Store store, JSONObject j, boolean request) {
		User u1 = store.userById(j.optString("uid1")), u2 = store.userByName(j.optString("uname2"));
		Trade t = new Trade();
		try {
			t.money = new BigDecimal(j.optString("sendmoney"));
		} catch (NumberFormatException e) {
			return null;
		}
		if (u1 == null || u2 == null || u1 == u2 || t.money.signum() <= 0) {
			return null;
		}
		t.sid = store.newId();
		t.request = request;
		t.sUid = request ? u2.userId : u1.userId;
		t.gUid = request ? u1.userId : u2.userId;
		t.sendinfo = j.optString("sendinfo");
		return t;
	}

	/** 付款、收款与账单操作的结果 {rnt, key} */
	static JSONObject result(String rnt, String key) {
		JSONObject r = new JSONObject();
		r.put("rnt", rnt);
		r.put("key", key);
		return r;
	}
}
