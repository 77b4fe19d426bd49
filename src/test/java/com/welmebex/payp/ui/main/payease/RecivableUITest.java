/*
 * Tests the payment request flow from RecivableUI through RecivableConfirmUI to RecivableResultUI,
 * with user 10001 logged in. The request is checked on the stub's Store as an unpaid trade that
 * freezes nothing. The form checks are shown to stop before any trade is stored.
 */
package com.welmebex.payp.ui.main.payease;

import static com.welmebex.payp.StubServerRule.waitToast;
import static com.welmebex.payp.StubServerRule.follow;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.loggedIn;
import static com.welmebex.payp.StubServerRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.stub.Store;
import com.welmebex.payp.ui.main.re.RecivableConfirmUI;
import com.welmebex.payp.ui.main.re.RecivableResultUI;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Payment request: RecivableUI -> RecivableConfirmUI -> RecivableResultUI, a 未付款 request on the stub. */
@RunWith(RobolectricTestRunner.class)
public class RecivableUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@Before
	public void login() {
		// Logs in with status 0 and a stored balance of 1000.00.
		loggedIn("0", "1000.00");
	}

	@Test
	public void requestReachesTheScannedPayer() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecivableUI.class).putExtra("scanUserName", "wangwu");
		RecivableUI re = Robolectric.buildActivity(RecivableUI.class, intent).setup().get();
		assertEquals("zhangsan", text(re, R.id.tvUserName));
		assertEquals("1000.00元", text(re, R.id.tvAvailableBalance));
		assertEquals("wangwu", text(re, R.id.etScanQRCode));
		// The scanned payer is filled in and locked.
		assertFalse(re.findViewById(R.id.etScanQRCode).isEnabled());
		type(re, R.id.etAmount, "50");
		type(re, R.id.etRemarkInfo, "饭钱");
		re.findViewById(R.id.btnNextStep).performClick();

		RecivableConfirmUI confirm = follow(re, RecivableConfirmUI.class);
		// The confirm screen shows the payer's real name from the stub, the payer's login name,
		// and the amount with two decimals.
		assertEquals("王五", text(confirm, R.id.tvpayeeAccount));
		assertEquals("wangwu", text(confirm, R.id.tvUserName));
		assertEquals("50.00元", text(confirm, R.id.tvAmount));
		confirm.findViewById(R.id.btnNextStep).performClick();

		RecivableResultUI result = follow(confirm, RecivableResultUI.class);
		assertEquals("收款信息发送成功", text(result, R.id.tvOrderStatus));
		Store.Trade t = stub.server.store.trades.get(0);
		// A request is stored with the payer 10003 as sUid, the requester 10001 as gUid, and
		// request set to true.
		assertEquals("未付款 10003 10001 50.00 饭钱 true", t.status + " " + t.sUid + " " + t.gUid + " " + Store.money(t.money) + " " + t.sendinfo + " " + t.request);
		// Sending the request freezes nothing on the payer.
		assertEquals("0.00", Store.money(stub.server.store.userById("10003").mfreeze));
	}

	@Test
	public void formRefusesOwnNameBadAmountAndUnknownPayer() {
		RecivableUI re = Robolectric.buildActivity(RecivableUI.class).setup().get();
		// Own name, a non-numeric amount and an unknown payer each stop the form with a toast.
		String[][] cases = { { "zhangsan", "10", "您不能和自己进行交易!" }, { "lisi", "abc", "请输入正确的交易金额，例如:12.56" },
				{ "nobody", "10", "没有该用户" } };
		for (String[] c : cases) {
			type(re, R.id.etScanQRCode, c[0]);
			type(re, R.id.etAmount, c[1]);
			re.findViewById(R.id.btnNextStep).performClick();
			waitToast(c[2]);
		}
		// No case added a trade to the stub's store.
		assertEquals(0, stub.server.store.trades.size());
	}
}
