/*
 * 桩服务器（stubs/）的内存数据：代替无法获得的支付服务器的数据库。
 * 启动时从 stubs/seed.json 读入用户、充值记录、商户订单和应用版本，之后只在内存中变化。
 */
package com.welmebex.payp.stub;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class Store {

	public static class User {
		public String userId, userName, loginFlag, trueName, loginPass, payPass, question, answer;
		public String status = "1", vipStatus = "0", drawCardStatus = "0", qrCode;
		/** 头像地址：生成过二维码后即为其图片地址，之前为空 */
		public String picUrl = "";
		/** 账户余额；其中冻结部分为 mfreeze，可用余额 = mleft - mfreeze */
		public BigDecimal mleft = BigDecimal.ZERO, mfreeze = BigDecimal.ZERO;
		public Map<String, String> extra = new ConcurrentHashMap<String, String>();

		public BigDecimal mfree() {
			return mleft.subtract(mfreeze);
		}

		/** 付钱前的检查：null 通过，"2" 支付密码错误，"3" 可用余额不足 */
		public String refusePay(String pass, BigDecimal money) {
			if (!payPass.equals(pass)) {
				return "2";
			}
			return mfree().compareTo(money) < 0 ? "3" : null;
		}
	}

	/** 转账（对方未接收前冻结付款人的钱）或收款请求（等对方付款） */
	public static class Trade {
		public String sid, sUid, gUid, sendinfo, sendpass, status;
		public boolean request;
		public BigDecimal money;
		public Date date = new Date();
	}

	public static class Recharge {
		public String userId, orderId;
		public BigDecimal money, moneyleft;
		public Date date = new Date();
	}

	public static class Order {
		public String oid, mid, mername, amount, moneytype, pstatus, orderdate, tn;
	}

	public final Map<String, String> app = new ConcurrentHashMap<String, String>();
	public final List<User> users = new ArrayList<User>();
	public final List<Trade> trades = new ArrayList<Trade>();
	public final List<Recharge> recharges = new ArrayList<Recharge>();
	public final List<Order> orders = new ArrayList<Order>();
	private int nextId = 1;

	public static Store load(File seed) throws IOException {
		JSONObject root = JSONObject.fromObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
		Store s = new Store();
		JSONObject app = root.getJSONObject("app");
		for (Object k : app.keySet()) {
			s.app.put(k.toString(), app.getString(k.toString()));
		}
		for (Object o : root.getJSONArray("users")) {
			JSONObject j = (JSONObject) o;
			User u = new User();
			u.userId = j.getString("userId");
			u.userName = j.getString("userName");
			u.loginFlag = j.getString("loginFlag");
			u.trueName = j.getString("trueName");
			u.loginPass = j.getString("loginPass");
			u.payPass = j.getString("payPass");
			u.question = j.getString("question");
			u.answer = j.getString("answer");
			u.status = j.optString("status", "1");
			u.qrCode = j.getString("qrCode");
			u.mleft = new BigDecimal(j.getString("mleft"));
			s.users.add(u);
		}
		for (Object o : root.getJSONArray("recharges")) {
			JSONObject j = (JSONObject) o;
			Recharge r = new Recharge();
			r.userId = j.getString("userId");
			r.orderId = j.getString("orderId");
			r.money = new BigDecimal(j.getString("money"));
			r.moneyleft = new BigDecimal(j.getString("moneyleft"));
			r.date = new Date(System.currentTimeMillis() - j.getLong("daysAgo") * 24L * 3600 * 1000);
			s.recharges.add(r);
		}
		JSONArray orders = root.getJSONArray("orders");
		for (Object o : orders) {
			JSONObject j = (JSONObject) o;
			Order d = new Order();
			d.oid = j.getString("oid");
			d.mid = j.getString("mid");
			d.mername = j.getString("mername");
			d.amount = j.getString("amount");
			d.moneytype = j.getString("moneytype");
			d.pstatus = j.getString("pstatus");
			d.orderdate = j.getString("orderdate");
			s.orders.add(d);
		}
		return s;
	}

	public synchronized String newId() {
		return String.valueOf(System.currentTimeMillis() % 100000000L * 100 + nextId++ % 100);
	}

	private synchronized <T> T find(List<T> list, Predicate<T> match) {
		for (T t : list) {
			if (match.test(t)) {
				return t;
			}
		}
		return null;
	}

	public User userById(String id) {
		return find(users, u -> u.userId.equals(id));
	}

	public User userByName(String name) {
		return find(users, u -> u.userName.equals(name));
	}

	public User userByQrCode(String code) {
		return find(users, u -> u.qrCode.equals(code));
	}

	public Trade trade(String sid) {
		return find(trades, t -> t.sid.equals(sid));
	}

	public Order order(String oid) {
		return find(orders, o -> o.oid.equals(oid));
	}

	public static String money(BigDecimal m) {
		return m.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String date(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}
}
