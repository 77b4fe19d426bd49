/*
 * Drives the bill screens under Robolectric against the stub server that the rule starts. A
 * @Before step creates one transfer and one payment request through the stub's endpoints. Helpers
 * then log a user in through shared preferences, open HomeBillUI, switch its radio buttons, read
 * its table rows and click through to BillItemUI and BillDetailRelUI. Every UI step is followed by
 * requestsDone or follow, so assertions run after the stub has answered. Balances are checked on
 * the stub's Store, and the last test calls the endpoints directly to see which requests the
 * server refuses.
 */
package com.welmebex.payp.ui.main;

import static com.welmebex.payp.StubServerRule.currentTab;
import static com.welmebex.payp.StubServerRule.follow;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.requestsDone;
import static com.welmebex.payp.StubServerRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.stub.Store;
import com.welmebex.payp.ui.main.bill.BillDetailRelUI;
import com.welmebex.payp.ui.main.bill.BillItemUI;
import com.welmebex.payp.utils.DESTools;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.UserJsonUtil;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Bills: HomeBillUI lists -> BillItemUI actions -> BillDetailRelUI -> the bill tab, money moved on the stub. */
@RunWith(RobolectricTestRunner.class)
public class HomeBillUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * These hold the sids of the setup transfer and request, read back from the store by position.
	 */
	String transfer, request;

	/** zhangsan transfers 100 to lisi (promise password 8888) and asks wangwu for 50, over the stub's own endpoints. */
	@Before
	public void trades() throws Exception {
		get(R.string.URL_PAYMENT, "uid1", "10001", "uname2", "lisi", "sendmoney", "100", "paypass", "pay123", "sendpass", "8888", "sendinfo", "房租");
		get(R.string.URL_RECIVABILE, "uid1", "10001", "uname2", "wangwu", "sendmoney", "50", "sendinfo", "饭钱");
		// get(0) and get(1) always read the first two trades, so a second call to trades() leaves
		// these fields on the original pair.
		transfer = stub.server.store.trades.get(0).sid;
		request = stub.server.store.trades.get(1).sid;
	}

	/**
	 * The kv arguments are read as key, value pairs into a JSON object, which is passed through
	 * UserJsonUtil.encryptJsonUser, URL-encoded and appended to the URL string resource. An odd
	 * number of arguments fails with an index error on the last key. The raw response body is
	 * returned.
	 */
	static String get(int url, String... kv) throws Exception {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			j.accumulate(kv[i], kv[i + 1]);
		}
		String u = RuntimeEnvironment.getApplication().getString(url) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(j));
		return EntityUtils.toString(HttpUtils.getGetResponse(u).getEntity());
	}

	/**
	 * Decrypts a body from get() with DESTools and returns its rnt field, the result code that the
	 * server tests compare.
	 */
	static String rnt(int url, String... kv) throws Exception {
		return JSONObject.fromObject(DESTools.decrypt("testtest", get(url, kv))).getString("rnt");
	}

	/** Logged in as LoginUI leaves it, HomeBillUI started and its first loads done. */
	static HomeBillUI bills(String uid, String name) {
		// commit writes synchronously, so the login keys are in place before the activity below is
		// built.
		RuntimeEnvironment.getApplication().getSharedPreferences("parase", 0).edit().putString("uid", uid).putString("ststus", "0")
				.putString("type", "1").putString("usernames", name).commit();
		HomeBillUI ui = Robolectric.buildActivity(HomeBillUI.class).setup().get();
		// The activity loads its list from the stub when it is created; waiting here lets callers
		// assert on the rows at once.
		requestsDone();
		return ui;
	}

	/**
	 * Clicks a filter radio button by id and waits for the reload it triggers.
	 */
	static void check(HomeBillUI ui, int rb) {
		ui.findViewById(rb).performClick();
		requestsDone();
	}

	static ViewGroup table(HomeBillUI ui) {
		// Walks a fixed nesting under R.id.ly to reach the row container; the casts and child
		// indexes break if that layout changes.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) ui.findViewById(R.id.ly)).getChildAt(0)).getChildAt(1);
	}

	/** The table's rows, cells joined by blanks, the date column left out. */
	static List<String> rows(HomeBillUI ui) {
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < table(ui).getChildCount(); r++) {
			ViewGroup row = (ViewGroup) table(ui).getChildAt(r);
			StringBuilder b = new StringBuilder();
			// Cells 0, 1, 3 and 4 give number, kind, amount and status, so a row reads like "1 转出
			// 100.00 对方未接收".
			for (int c : new int[] { 0, 1, 3, 4 }) {
				b.append(c == 0 ? "" : " ").append(((TextView) row.getChildAt(c)).getText());
			}
			rows.add(b.toString());
		}
		return rows;
	}

	/** The user's transfer list, row {@code row} clicked. */
	static BillItemUI item(String uid, String name, int row) {
		// The list opens on recharges, so the transfer filter is chosen before a row is clicked.
		// Row indexes follow the order in which the stub returns trades.
		HomeBillUI ui = bills(uid, name);
		check(ui, R.id.rbTransfer);
		table(ui).getChildAt(row).performClick();
		return follow(ui, BillItemUI.class);
	}

	/**
	 * The password is typed only when one is given; refusing and cancelling pass null. The enabled
	 * check makes a missing password fail here instead of the click doing nothing.
	 */
	static BillDetailRelUI result(BillItemUI item, int button, String pwd) {
		if (pwd != null) {
			type(item, R.id.etPayPwd, pwd);
		}
		assertTrue(item.findViewById(button).isEnabled());
		item.findViewById(button).performClick();
		return follow(item, BillDetailRelUI.class);
	}

	static String act(BillItemUI item, int button, String pwd) {
		return text(result(item, button, pwd), R.id.tvOrderStatus);
	}

	Store.User user(String uid) {
		return stub.server.store.userById(uid);
	}

	@Test
	public void listsShowEachSideAndTheRecordOpens() {
		// User 10001 starts with one seeded 200.00 recharge, which the default list shows.
		HomeBillUI zs = bills("10001", "zhangsan");
		assertEquals(Arrays.asList("1 在线充值 200.00 已完成"), rows(zs));
		check(zs, R.id.rbTransfer);
		// For 10001, the setup transfer shows as outgoing and the request he sent to 10003 as
		// incoming, both still open.
		assertEquals(Arrays.asList("1 转出 100.00 对方未接收", "2 转入 50.00 等待对方付款"), rows(zs));
		// Moving the recharge 40 days back drops it from the default list and shows the empty-list
		// panel, while the three-month filter still includes it.
		stub.server.store.recharges.get(0).date = new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		check(zs, R.id.rbRecharge);
		assertEquals(0, rows(zs).size());
		assertEquals(View.VISIBLE, zs.findViewById(R.id.rlNullDate).getVisibility());
		check(zs, R.id.rbThreeMonth);
		assertEquals(Arrays.asList("1 在线充值 200.00 已完成"), rows(zs));
		assertEquals(View.GONE, zs.findViewById(R.id.rlNullDate).getVisibility());
		table(zs).getChildAt(0).performClick();
		BillItemUI rc = follow(zs, BillItemUI.class);
		// The recharge record shows user, amount, the 1000.00 balance and status; a finished
		// recharge has no next-step button.
		assertEquals("zhangsan 200.00 1000.00 已完成", text(rc, R.id.tv1) + " " + text(rc, R.id.tv2) + " " + text(rc, R.id.tv3) + " " + text(rc, R.id.tv6));
		assertEquals(View.GONE, rc.findViewById(R.id.btnNextStep).getVisibility());

		HomeBillUI ww = bills("10003", "wangwu");
		check(ww, R.id.rbTransfer);
		// The same request seen by 10003 is outgoing with a pay prompt, so each side sees its own
		// direction.
		assertEquals(Arrays.asList("1 转出 50.00 去付款"), rows(ww));
		BillItemUI li = item("10002", "lisi", 0);
		assertEquals("lisi zhangsan 100.00 房租 去接收", text(li, R.id.tv1) + " " + text(li, R.id.tv2) + " " + text(li, R.id.tv3) + " "
				+ text(li, R.id.tv4) + " " + text(li, R.id.tv6));
		assertEquals("约定密码", text(li, R.id.tvPwdName));
		// The receiver of a transfer is asked for the promise password, and the next button is
		// disabled before it is typed.
		assertFalse(li.findViewById(R.id.btnNextStep).isEnabled());
	}

	@Test
	public void aLongChineseRemarkReadsWholeInTheRecord() throws Exception {
		// Six characters plus 50 copies of a five-character phrase give a 256-character remark.
		// Row 1 for 10002 is this new transfer, after the setup one.
		String info = "12月房租水电" + String.join("", Collections.nCopies(50, "，按时付清"));
		get(R.string.URL_PAYMENT, "uid1", "10001", "uname2", "lisi", "sendmoney", "10", "paypass", "pay123", "sendpass", "8888", "sendinfo", info);
		assertEquals(info, text(item("10002", "lisi", 1), R.id.tv4));
	}

	@Test
	public void acceptingNeedsThePromisePasswordAndMovesTheMoney() {
		// A wrong promise password is refused, and the 100.00 stays frozen on 10001.
		assertEquals("约定密码错误", act(item("10002", "lisi", 0), R.id.btnNextStep, "1111"));
		assertEquals("100.00", Store.money(user("10001").mfreeze));
		BillDetailRelUI ok = result(item("10002", "lisi", 0), R.id.btnNextStep, "8888");
		assertEquals("接收成功", text(ok, R.id.tvOrderStatus));
		// Accepting with 8888 releases the freeze and moves the money: 10001 has 1000 - 100 = 900
		// with nothing frozen, and 10002 has 500 + 100 = 600.
		assertEquals("900.00 0.00 600.00", Store.money(user("10001").mleft) + " " + Store.money(user("10001").mfreeze) + " " + Store.money(user("10002").mleft));
		ok.findViewById(R.id.btnNextStep).performClick();
		// The result screen's button starts HomeTabsUI; building it from that intent shows it
		// opening on the bill tab, with the transfer now complete.
		Intent home = shadowOf(ok).getNextStartedActivity();
		HomeTabsUI tabs = Robolectric.buildActivity(HomeTabsUI.class, home).setup().get();
		assertTrue(((RadioButton) tabs.findViewById(R.id.rbBill)).isChecked());
		requestsDone();
		assertEquals(Arrays.asList("1 转入 100.00 已完成"), rows((HomeBillUI) currentTab(tabs)));
	}

	@Test
	public void payingARequestMovesTheMoney() {
		// The payer of a request is asked for the pay password instead.
		BillItemUI pay = item("10003", "wangwu", 0);
		assertEquals("支付密码", text(pay, R.id.tvPwdName));
		assertEquals("支付成功", act(pay, R.id.btnNextStep, "pay789"));
		// Paying moves 50 straight across: 10003 has 300 - 50 = 250 and 10001 has 1000 + 50 =
		// 1050, and the trade is marked paid.
		assertEquals("250.00 1050.00 已付款", Store.money(user("10003").mleft) + " " + Store.money(user("10001").mleft) + " "
				+ stub.server.store.trade(request).status);
	}

	@Test
	public void refusingAndCancellingRestoreTheBalances() throws Exception {
		// The receiver refusing the transfer and the payer refusing the request both use
		// btnCancel.
		assertEquals("拒绝成功", act(item("10002", "lisi", 0), R.id.btnCancel, null));
		assertEquals("撤销成功", act(item("10003", "wangwu", 0), R.id.btnCancel, null));
		// Every balance returns to its seed: 10001 has 1000.00 with nothing frozen, 10002 has
		// 500.00 and 10003 has 300.00.
		assertEquals("0.00 1000.00 500.00 300.00", Store.money(user("10001").mfreeze) + " " + Store.money(user("10001").mleft) + " "
				+ Store.money(user("10002").mleft) + " " + Store.money(user("10003").mleft));
		trades(); // 再转一笔、再请求一笔，由发起人自己撤销
		// Rows 2 and 3 of 10001's list are the second pair. For the initiator the next-step button
		// cancels, with no password.
		assertEquals("撤销成功", act(item("10001", "zhangsan", 2), R.id.btnNextStep, null));
		assertEquals("撤销成功", act(item("10001", "zhangsan", 3), R.id.btnNextStep, null));
		assertEquals("0.00 1000.00", Store.money(user("10001").mfreeze) + " " + Store.money(user("10001").mleft));
		List<String> st = new ArrayList<String>();
		for (Store.Trade t : stub.server.store.trades) {
			st.add(t.status);
		}
		// The first pair ends refused by the other side, and the second ends cancelled by the
		// initiator.
		assertEquals(Arrays.asList("已拒绝", "已拒绝", "已撤销", "已撤销"), st);
	}

	@Test
	public void serverRefusesWrongPasswordsShortBalanceOthersTradesHandledAndForged() throws Exception {
		// The direct calls return codes: 2 for a wrong pay password, 3 for a short balance, 0 for
		// a refused or mismatched call, and 1 for success.
		assertEquals("2", rnt(R.string.URL_PAY_PAYMENT, "uid", "10003", "sid", request, "paypass", "pay123"));
		user("10003").mfreeze = new BigDecimal("260.00"); // 可用余额只剩 40.00
		// With 260.00 of 300.00 frozen, only 40.00 is free, which is less than the 50.00 asked, so
		// the right password still gets 3.
		assertEquals("3", rnt(R.string.URL_PAY_PAYMENT, "uid", "10003", "sid", request, "paypass", "pay789"));
		assertEquals("0", rnt(R.string.URL_PAY_PAYMENT, "uid", "10002", "sid", request, "paypass", "pay456"));
		// 10002 paying a request addressed to 10003, 10003 accepting a transfer meant for 10002,
		// 10002 cancelling 10001's transfer and 10001 refusing its own transfer all get 0.
		assertEquals("0", rnt(R.string.URL_ACCEPT_PAYMENT, "uid", "10003", "sendid", transfer, "gpass", "8888"));
		assertEquals("0", rnt(R.string.URL_CANCEL_PAYMENT, "uid1", "10002", "sendid", transfer));
		assertEquals("0", rnt(R.string.URL_ACCEPT_CANCEL_PAYMENT, "uid1", "10001", "sendid", transfer));
		// The body is built by hand and encrypted with DESTools directly, so it carries a
		// mismatching md5 value, and the server answers 0.
		String forged = "{\"uid\":\"10002\",\"sendid\":\"" + transfer + "\",\"gpass\":\"8888\",\"md5\":\"00\"}";
		String url = RuntimeEnvironment.getApplication().getString(R.string.URL_ACCEPT_PAYMENT) + URLEncoder.encode(DESTools.encrypt("testtest", forged));
		assertTrue(DESTools.decrypt("testtest", EntityUtils.toString(HttpUtils.getGetResponse(url).getEntity())).contains("\"rnt\":\"0\""));
		// The genuine accept then succeeds, which shows that the refusals left the transfer open;
		// once accepted, it can no longer be cancelled.
		assertEquals("1", rnt(R.string.URL_ACCEPT_PAYMENT, "uid", "10002", "sendid", transfer, "gpass", "8888"));
		assertEquals("0", rnt(R.string.URL_CANCEL_PAYMENT, "uid1", "10001", "sendid", transfer)); // 已接收，不能再撤销
		// Only the accepted 100 moved, giving 900.00 and 600.00, and 10003 is untouched at 300.00
		// after its refused payment attempts.
		assertEquals("900.00 0.00 600.00 300.00", Store.money(user("10001").mleft) + " " + Store.money(user("10001").mfreeze) + " "
				+ Store.money(user("10002").mleft) + " " + Store.money(user("10003").mleft));
	}
}
