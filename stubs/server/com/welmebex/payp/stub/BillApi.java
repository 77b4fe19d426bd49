/*
 * 桩服务器：账单与账单操作（URL_BILL_ALL、URL_RECHARGE_LIST、URL_TRANSFER_LIST、URL_ACCEPT_PAYMENT、URL_PAY_PAYMENT、URL_CANCEL_PAYMENT、URL_ACCEPT_CANCEL_PAYMENT）。
 * 列表按用户与日期范围（yyyyMMdd，含两端）筛选，答 <items><item>…</item></items>。
 * 账单操作的结果 {rnt, key}（key 为交易号）：rnt 1 成功，0 请求无效（md5 不符、没有这笔交易、不是本人的或已处理），
 * 2 约定密码（接收）或支付密码（付款）错误，3 可用余额不足。
 * 交易完成时记下完成时间（Trade.date）与双方此后的余额（User.extra 的 "remain.交易号"）。
 */
package com.welmebex.payp.stub;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.welmebex.payp.stub.Store.Recharge;
import com.welmebex.payp.stub.Store.Trade;
import com.welmebex.payp.stub.Store.User;

import net.sf.json.JSONObject;

class BillApi {

	static void register(final PayServer s) {
		// 全部账单：该用户在范围内已完成的资金变动（充值 type 0，已接收的转账与已付的收款请求）
		s.on("/bill/all", ex -> {
			JSONObject j = ex.secure();
			StringBuilder b = new StringBuilder("<items>");
			synchronized (s.store) {
				User u = j == null ? null : s.store.userById(j.optString("uid"));
				for (Recharge r : s.store.recharges) {
					if (u != null && r.userId.equals(u.userId) && in(r.date, j.optString("sdate"), j.optString("edate"))) {
						b.append(item("uname", u.userName, "date", Store.date(r.date), "in", Store.money(r.money), "out", "0",
								"type", "0", "remain", Store.money(r.moneyleft), "orderId", r.orderId));
					}
				}
				for (Trade t : s.store.trades) {
					String remain = u == null ? null : u.extra.get("remain." + t.sid);
					if (remain != null && in(t.date, j.optString("sdate"), j.optString("edate"))) {
						boolean out = t.sUid.equals(u.userId);
						b.append(item("uname", u.userName, "date", Store.date(t.date), "in", out ? "0" : Store.money(t.money),
								"out", out ? Store.money(t.money) : "0", "type", out ? "转出" : "转入", "remain", remain, "orderId", t.sid));
					}
				}
			}
			ex.xml(b.append("</items>").toString());
		});
		// 充值记录：明文查询 userId、sDate、eDate、type=0
		s.on("/bill/recharge", ex -> {
			Map<String, String> f = ex.form();
			StringBuilder b = new StringBuilder("<items>");
			synchronized (s.store) {
				User u = s.store.userById(f.get("userId"));
				for (Recharge r : s.store.recharges) {
					if (u != null && r.userId.equals(u.userId) && in(r.date, f.get("sDate"), f.get("eDate"))) {
						b.append(item("uname", u.userName, "date", Store.date(r.date), "money", Store.money(r.money),
								"moneyleft", Store.money(r.moneyleft), "tradetype", "0"));
					}
				}
			}
			ex.xml(b.append("</items>").toString());
		});
		// 转账记录：该用户付出或收到的转账与收款请求，各带状态（tstatus 3：全部状态，应用只发这个值）
		s.on("/bill/transfer", ex -> {
			JSONObject j = ex.secure();
			StringBuilder b = new StringBuilder("<items>");
			synchronized (s.store) {
				String uid = j == null ? "" : j.optString("uid");
				for (Trade t : s.store.trades) {
					if ((t.sUid.equals(uid) || t.gUid.equals(uid)) && in(t.date, j.optString("sdate"), j.optString("edate"))) {
						b.append(item("guname", s.store.userById(t.gUid).userName, "suname", s.store.userById(t.sUid).userName,
								"sid", t.sid, "s_uid", t.sUid, "g_uid", t.gUid, "date", Store.date(t.date), "money", Store.money(t.money),
								"sendinfo", t.sendinfo, "tradetype", t.request ? "收款" : "付款", "status", t.status));
					}
				}
			}
			ex.xml(b.append("</items>").toString());
		});
		// 接收转账：收款人 uid 以约定密码 gpass 接收，付款人的冻结款到账
		s.on("/bill/accept", ex -> {
			JSONObject j = ex.secure();
			String rnt = "0";
			synchronized (s.store) {
				Trade t = open(s.store, j, "sendid", false);
				if (t != null && t.gUid.equals(j.optString("uid"))) {
					if (!t.sendpass.equals(j.optString("gpass"))) {
						rnt = "2";
					} else {
						s.store.userById(t.sUid).mfreeze = s.store.userById(t.sUid).mfreeze.subtract(t.money);
						rnt = finish(s.store, t, "已接收");
					}
				}
			}
			ex.desJson(result(rnt, j), PayServer.DES_KEY);
		});
		// 付款：被请求付款的 uid 以支付密码付清收款请求
		s.on("/bill/pay", ex -> {
			JSONObject j = ex.secure();
			String rnt = "0";
			synchronized (s.store) {
				Trade t = open(s.store, j, "sid", true);
				if (t != null && t.sUid.equals(j.optString("uid"))) {
					User payer = s.store.userById(t.sUid);
					String refusal = payer.refusePay(j.optString("paypass"), t.money);
					if (refusal != null) {
						rnt = refusal;
					} else {
						rnt = finish(s.store, t, "已付款");
					}
				}
			}
			ex.desJson(result(rnt, j), PayServer.DES_KEY);
		});
		// 撤销：付款人撤销对方未接收的转账（解冻），或请求人撤回未付的收款请求
		s.on("/bill/cancel", ex -> {
			JSONObject j = ex.secure();
			ex.desJson(result(close(s.store, j, false, "已撤销"), j), PayServer.DES_KEY);
		});
		// 拒绝：收款人拒收转账（付款人解冻），或被请求人拒付收款请求
		s.on("/bill/refuse", ex -> {
			JSONObject j = ex.secure();
			ex.desJson(result(close(s.store, j, true, "已拒绝"), j), PayServer.DES_KEY);
		});
	}

	/** 撤销或拒绝：转账由付款人撤销、收款人拒绝；收款请求由请求人（收款方）撤回、付款方拒绝 */
	private static String close(Store store, JSONObject j, boolean refuse, String status) {
		synchronized (store) {
			Trade t = open(store, j, "sendid", null);
			if (t == null || !j.optString("uid1").equals(t.request == refuse ? t.sUid : t.gUid)) {
				return "0";
			}
			if (!t.request) {
				store.userById(t.sUid).mfreeze = store.userById(t.sUid).mfreeze.subtract(t.money);
			}
			t.status = status;
			t.date = new Date();
			return "1";
		}
	}

	/** 未处理的交易（request 为 null 时转账与收款请求皆可）；md5 不符、没有或已处理时为 null */
	private static Trade open(Store store, JSONObject j, String idKey, Boolean request) {
		Trade t = j == null ? null : store.trade(j.optString(idKey));
		if (t == null || (request != null && t.request != request) || !(t.request ? "未付款" : "未接收").equals(t.status)) {
			return null;
		}
		return t;
	}

	/** 钱从付款人转到收款人，记下完成时间与双方余额 */
	private static String finish(Store store, Trade t, String status) {
		User payer = store.userById(t.sUid), payee = store.userById(t.gUid);
		payer.mleft = payer.mleft.subtract(t.money);
		payee.mleft = payee.mleft.add(t.money);
		payer.extra.put("remain." + t.sid, Store.money(payer.mleft));
		payee.extra.put("remain." + t.sid, Store.money(payee.mleft));
		t.status = status;
		t.date = new Date();
		return "1";
	}

	private static boolean in(Date d, String sdate, String edate) {
		String day = new SimpleDateFormat("yyyyMMdd").format(d);
		return sdate != null && edate != null && day.compareTo(sdate) >= 0 && day.compareTo(edate) <= 0;
	}

	private static String item(String... kv) {
		return "<item>" + PayServer.tags(kv) + "</item>";
	}

	private static JSONObject result(String rnt, JSONObject j) {
		return TradeApi.result(rnt, j == null ? "" : j.optString("sendid", j.optString("sid")));
	}
}
