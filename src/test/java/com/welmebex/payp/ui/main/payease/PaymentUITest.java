/*
 * Tests the transfer flow from PaymentUI through PaymentPwdUI to PaymentPayResultUI against the
 * stub, with user 10001 logged in before every test. The form checks run in the app and only show
 * toasts. The transfer itself is checked on the stub's Store, where a successful one freezes the
 * amount on the payer and records an unaccepted trade. The last test sends failing and forged
 * requests and checks that the server refuses them without touching balances.
 */
package com.welmebex.payp.ui.main.payease;

import static com.welmebex.payp.StubServerRule.waitToast;
import static com.welmebex.payp.StubServerRule.follow;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.requestsDone;
import static com.welmebex.payp.StubServerRule.loggedIn;
import static com.welmebex.payp.StubServerRule.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.stub.Store;
import com.welmebex.payp.ui.main.payment.PaymentPayResultUI;
import com.welmebex.payp.ui.main.payment.PaymentPwdUI;
import com.welmebex.payp.utils.DESTools;
import com.welmebex.payp.utils.HttpUtils;

import java.math.BigDecimal;
import java.net.URLEncoder;

import org.apache.http.util.EntityUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Transfer: PaymentUI -> PaymentPwdUI -> PaymentPayResultUI, money frozen on the stub. */
@RunWith(RobolectricTestRunner.class)
public class PaymentUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/** Logged in as zhangsan (10001, 1000.00), the keys LoginUI writes. */
	@Before
	public void login() {
		loggedIn("0", "1000.00");
	}

	static PaymentUI paymentUI(Intent intent) {
		// requestsDone lets the screen's balance request finish before anything is asserted.
		PaymentUI ui = Robolectric.buildActivity(PaymentUI.class, intent).setup().get();
		requestsDone();
		return ui;
	}

	@Test
	public void transferToScannedPayeeFreezesPayersMoney() {
		// The balance is raised on the stub only, while prefs still hold 1000.00, so showing
		// 1200.00 proves that the screen reads the server.
		stub.server.store.userById("10001").mleft = new BigDecimal("1200.00"); // 登录后到账的钱
		PaymentUI pay = paymentUI(new Intent(RuntimeEnvironment.getApplication(), PaymentUI.class).putExtra("scanUserName", "lisi"));
		assertEquals("zhangsan", text(pay, R.id.tvUserName));
		assertEquals("1200.00元", text(pay, R.id.tvAvailableBalance));
		assertEquals("lisi", text(pay, R.id.etScanQRCode));
		// A scanned payee is filled in and locked.
		assertFalse(pay.findViewById(R.id.etScanQRCode).isEnabled());
		// 1100 exceeds the stored 1000.00 but not the fetched 1200.00, and it goes through; the
		// next test shows 1000.01 refused against 1000.00.
		type(pay, R.id.payAmount, "1100");
		type(pay, R.id.remarkInfo, "房租");
		pay.findViewById(R.id.btnGoPaymentPwd).performClick();

		PaymentPwdUI pwd = follow(pay, PaymentPwdUI.class);
		assertEquals("李四", text(pwd, R.id.tvTrueName));
		assertEquals("1100.00", text(pwd, R.id.tvAmount));
		// Confirm is disabled before any password is typed.
		assertFalse(pwd.findViewById(R.id.btnConfirmPay).isEnabled());
		type(pwd, R.id.etPayPwd, "pay123");
		type(pwd, R.id.etPromisePwd, "8888");
		pwd.findViewById(R.id.btnConfirmPay).performClick();

		PaymentPayResultUI result = follow(pwd, PaymentPayResultUI.class);
		assertEquals("付款成功，等待对方接收", text(result, R.id.tvOrderStatus));
		Store.User zs = stub.server.store.userById("10001");
		// The payer is not charged yet: 1200 - 1100 = 100.00 stays free, and 1100.00 is frozen.
		assertEquals("100.00", Store.money(zs.mfree()));
		assertEquals("1100.00", Store.money(zs.mfreeze));
		Store.Trade t = stub.server.store.trades.get(0);
		// The trade keeps sender 10001, receiver 10002, the promise password and the remark, and
		// request false marks it as a transfer.
		assertEquals("未接收 10001 10002 8888 房租 false", t.status + " " + t.sUid + " " + t.gUid + " " + t.sendpass + " " + t.sendinfo + " " + t.request);
	}

	@Test
	public void formRefusesOwnNameBadAmountTooMuchAndUnknownPayee() {
		PaymentUI pay = paymentUI(new Intent());
		assertTrue(pay.findViewById(R.id.etScanQRCode).isEnabled());
		// "ZhangSan" differs from the login name only in case and is still refused; 1000.01 is one
		// cent over the 1000.00 balance.
		String[][] cases = { { "ZhangSan", "10", "您不能和自己进行交易！" }, { "lisi", "abc", "金额格式有误，请重新输入,例如：12.56" },
				{ "lisi", "1000.01", "账户余额不足" }, { "nobody", "10", "没有该用户" } };
		for (String[] c : cases) {
			type(pay, R.id.etScanQRCode, c[0]);
			type(pay, R.id.payAmount, c[1]);
			pay.findViewById(R.id.btnGoPaymentPwd).performClick();
			waitToast(c[2]);
		}
		// None of the refusals moves past the form.
		assertTrue(shadowOf(pay).getNextStartedActivity() == null);
	}

	@Test
	public void serverRefusesWrongPayPasswordFrozenMoneyAndBadMd5() throws Exception {
		Store.User zs = stub.server.store.userById("10001");
		// 950.00 frozen out of 1000.00 leaves 50.00 free, which is less than the 100.00 sent
		// below.
		zs.mfreeze = new BigDecimal("950.00");
		for (String paypass : new String[] { "wrong", "pay123" }) { // 错误的支付密码；可用余额只有 50.00
			// Starts PaymentPwdUI directly with the extras it reads.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaymentPwdUI.class).putExtra("reName", "李四")
					.putExtra("payName", "lisi").putExtra("payAmount", "100.00").putExtra("loginName", "zhangsan")
					.putExtra("loginId", "10001").putExtra("remarkInfo", "");
			PaymentPwdUI pwd = Robolectric.buildActivity(PaymentPwdUI.class, intent).setup().get();
			type(pwd, R.id.etPayPwd, paypass);
			type(pwd, R.id.etPromisePwd, "8888");
			pwd.findViewById(R.id.btnConfirmPay).performClick();
			assertEquals("付款失败", text(follow(pwd, PaymentPayResultUI.class), R.id.tvOrderStatus));
		}
		// md5 不符（金额被改过）的请求被拒绝
		String forged = "{\"uid1\":\"10001\",\"uname2\":\"lisi\",\"sendmoney\":\"10\",\"paypass\":\"pay123\",\"sendpass\":\"1\",\"sendinfo\":\"\",\"md5\":\"00\"}";
		// Encrypted with DESTools directly, so the body keeps its mismatching md5 value.
		String url = RuntimeEnvironment.getApplication().getString(R.string.URL_PAYMENT) + URLEncoder.encode(DESTools.encrypt("testtest", forged));
		String answer = DESTools.decrypt("testtest", EntityUtils.toString(HttpUtils.getGetResponse(url).getEntity()));
		assertTrue(answer, answer.contains("\"rnt\":\"0\""));
		// None of the three failures froze money or stored a trade.
		assertEquals("950.00", Store.money(zs.mfreeze));
		assertTrue(stub.server.store.trades.isEmpty());
	}
}
