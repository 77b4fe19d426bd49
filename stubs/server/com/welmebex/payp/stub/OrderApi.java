/*
 * 桩服务器：充值与订单支付（URL_RECHARGE_UPMP、URL_ORDER_INFO、订单发送）。
 * 只发放交易流水号(tn)交给银联支付插件；支付结果由插件与银联确认，桩服务器从不确认，所以不入账。
 */
package com.welmebex.payp.stub;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import com.welmebex.payp.stub.Store.Order;
import com.welmebex.payp.stub.Store.User;

import net.sf.json.JSONObject;

class OrderApi {

	/** 待支付充值记在用户的 extra 中：键 "upmpTn." + tn，值为金额 */
	static final String PENDING = "upmpTn.";

	static void register(final PayServer s) {
		// 银联充值：校验请求后发放 tn，充值记为待支付
		s.on("/trade/rechargeUpmp", ex -> {
			JSONObject j = ex.secure();
			User u = j == null ? null : s.store.userById(j.optString("userId"));
			BigDecimal money = j == null ? null : amount(j.optString("orderMoney"));
			if (j == null) {
				ex.xml(bank("1", "数据校验失败", ""));
			} else if (u == null) {
				ex.xml(bank("2", "没有该用户", ""));
			} else if (money == null || !"158".equals(j.optString("pmodeId"))) {
				ex.xml(bank("3", "充值金额或支付方式错误", ""));
			} else {
				String tn = tn(s);
				synchronized (s.store) {
					u.extra.put(PENDING + tn, Store.money(money));
				}
				ex.xml(bank("0", "成功", tn));
			}
		});
		// 订单查询
		s.on("/customer/gb/pay_mobile_payment_upmp_orderinfo.jsp", ex -> {
			Map<String, String> f = ex.form();
			String refusal = refusal(s, f);
			if (refusal != null) {
				ex.xml("<ordermessage>" + PayServer.tags("status", "1", "statusdesc", refusal) + "</ordermessage>");
				return;
			}
			Order o = s.store.order(f.get("v_oid"));
			synchronized (s.store) {
				ex.xml("<ordermessage>" + PayServer.tags("status", "0", "statusdesc", "成功", "mid", o.mid, "oid", o.oid, "pstatus", o.pstatus,
						"amount", o.amount, "moneytype", o.moneytype, "orderdate", o.orderdate, "mername", o.mername, "sign",
						PayServer.hmacMd5(o.oid + o.pstatus + o.amount + o.moneytype, PayServer.SIGN_KEY)) + "</ordermessage>");
			}
		});
		// 订单发送：未提交的订单取得 tn
		s.on("/customer/gb/pay_mobile_payment_upmp_ordersend.jsp", ex -> {
			Map<String, String> f = ex.form();
			String status = "0", desc = refusal(s, f), tn = "";
			Order o = s.store.order(f.get("v_oid"));
			synchronized (s.store) {
				if (desc != null) {
					status = "1";
				} else if (!"0".equals(o.pstatus)) {
					status = "2";
					desc = "订单状态不允许支付";
				} else {
					desc = "成功";
					tn = o.tn = tn(s);
				}
			}
			String mid = f.get("v_mid"), oid = f.get("v_oid");
			ex.xml("<sendmessage>" + PayServer.tags("status", status, "statusdesc", desc, "mid", mid, "oid", oid, "bankrefnumber", tn,
					"sign", PayServer.hmacMd5(status + mid + oid + tn, PayServer.SIGN_KEY)) + "</sendmessage>");
		});
	}

	/** v_mac = HMAC-MD5(v_mid+v_oid) 不符或商户没有该订单时返回拒绝原因，否则 null */
	private static String refusal(PayServer s, Map<String, String> f) throws Exception {
		String mid = f.get("v_mid"), oid = f.get("v_oid");
		if (mid == null || oid == null || !PayServer.hmacMd5(mid + oid, PayServer.SIGN_KEY).equals(f.get("v_mac"))) {
			return "数据校验失败";
		}
		Order o = s.store.order(oid);
		return o != null && o.mid.equals(mid) ? null : "订单不存在";
	}

	/** 大于 0、至多两位小数的金额，否则 null */
	private static BigDecimal amount(String text) {
		try {
			BigDecimal m = new BigDecimal(text);
			return m.signum() > 0 && m.scale() <= 2 ? m : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String tn(PayServer s) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.store.newId();
	}

	private static String bank(String status, String desc, String tn) {
		return "<upmp>" + PayServer.tags("status", status, "statusdesc", desc, "bankoid", tn) + "</upmp>";
	}
}
