/*
 * Drives the order payment screens. lookUp types an order number into OrderPayUI and either waits
 * for an error toast or builds OrderDetailUI from the intent it started. The tests then launch the
 * payment plugin through helpers shared with RechargeUITest. Order data and the tn come from the
 * stub's store, and one test replaces its answers with ones whose signs no longer match.
 */
package com.welmebex.payp.ui.main.op;

import static com.welmebex.payp.StubServerRule.waitToast;
import static com.welmebex.payp.StubServerRule.waitFor;
import static com.welmebex.payp.ui.main.rc.RechargeUITest.alertMessage;
import static com.welmebex.payp.ui.main.rc.RechargeUITest.installPlugin;
import static com.welmebex.payp.ui.main.rc.RechargeUITest.payResult;
import static com.welmebex.payp.ui.main.rc.RechargeUITest.pluginRequest;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.ui.main.rc.RechargeUITest.waitForPlugin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.stub.PayServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Order payment: order look-up, its checks, the tn from the order-send path and the plugin's result. */
@RunWith(RobolectricTestRunner.class)
public class OrderPayUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/** Enters the order number; returns the OrderDetailUI opened, or null once the toast is shown. */
	private OrderDetailUI lookUp(String oid, String toast) {
		// Cleared first, so a toast left from an earlier look-up can't satisfy the wait below.
		ShadowToast.reset();
		OrderPayUI ui = Robolectric.buildActivity(OrderPayUI.class).setup().get();
		((EditText) ui.findViewById(R.id.etOrderNo)).setText(oid);
		ui.findViewById(R.id.btnNextStep).performClick();
		if (toast != null) {
			// Polls because the look-up reply arrives asynchronously; an error must leave no
			// screen started.
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(ui).getNextStartedActivity());
			return null;
		}
		// On success, OrderPayUI finishes after starting the detail screen, which is then built
		// from that intent.
		waitFor(() -> ui.isFinishing());
		return Robolectric.buildActivity(OrderDetailUI.class, shadowOf(ui).getNextStartedActivity()).setup().get();
	}

	@Test
	public void unsubmittedOrderIsPaidThroughThePlugin() {
		OrderDetailUI detail = lookUp("20261201-1001-0001", null);
		assertEquals("订单支付", text(detail, R.id.tvTitle));
		assertEquals("1001", text(detail, R.id.tvMerchentId));
		assertEquals("20261201-1001-0001", text(detail, R.id.tvOrderId));
		assertEquals("88.00元", text(detail, R.id.tvAmount));
		assertEquals("20261201120000", text(detail, R.id.tvOrderTime));
		assertEquals("未提交", text(detail, R.id.tvOrderStatus));
		assertTrue(detail.findViewById(R.id.btnNextStep).isEnabled());

		detail.findViewById(R.id.btnNextStep).performClick();
		// With no plugin installed, the first click only asks to install it.
		waitFor(() -> "完成购买需要安装银联支付控件，是否安装？".equals(alertMessage()));

		installPlugin(35);
		detail.findViewById(R.id.btnNextStep).performClick();
		IntentForResult started = waitForPlugin(detail);
		// Once the plugin is installed, the click starts it for a result carrying the tn that the
		// stub issued for this order.
		assertEquals(stub.server.store.order("20261201-1001-0001").tn, started.intent.getStringExtra("tn"));
		// A cancel result shows the failure status and leaves the order's pstatus at 0.
		Activity result = payResult(detail, started, "cancel");
		assertEquals("订单支付", text(result, R.id.tvTitle));
		assertEquals("充值失败", text(result, R.id.tvOrderStatus));
		assertEquals("0", stub.server.store.order("20261201-1001-0001").pstatus);
	}

	@Test
	public void orderNumberAndOrderStatusChecks() {
		// Numbers with fewer than three dash-separated parts are refused as badly formed.
		// Well-formed numbers the stub doesn't know, even with a known date part, fail the
		// look-up.
		lookUp("20261201", "订单号格式错误");
		lookUp("20261201-1001", "订单号格式错误");
		lookUp("20261203-1001-0009", "订单查询异常:订单不存在");
		lookUp("20261201-1002-0001", "订单查询异常:订单不存在");

		// An already paid order opens but cannot be paid again.
		OrderDetailUI paid = lookUp("20261202-1001-0002", null);
		assertEquals("支付完成", text(paid, R.id.tvOrderStatus));
		assertFalse(paid.findViewById(R.id.btnNextStep).isEnabled());
	}

	@Test
	public void wronglySignedAnswersAreRefused() throws Exception {
		// The detail is opened before the altered answers below are installed, so it shows the
		// genuine order.
		OrderDetailUI detail = lookUp("20261201-1001-0001", null);
		// answers altered on the way: the amount and the tn no longer match their signs
		stub.server.on("/customer/gb/pay_mobile_payment_upmp_orderinfo.jsp", ex -> ex.xml("<ordermessage>"
				+ PayServer.tags("status", "0", "mid", "1001", "oid", "20261201-1001-0001", "pstatus", "0", "amount", "1.00",
						"moneytype", "0", "sign", PayServer.hmacMd5("20261201-1001-0001" + "0" + "88.00" + "0", "test"))
				+ "</ordermessage>"));
		// This send answer carries bankrefnumber 999, while its sign was computed over 111.
		stub.server.on("/customer/gb/pay_mobile_payment_upmp_ordersend.jsp", ex -> ex.xml("<sendmessage>"
				+ PayServer.tags("status", "0", "mid", "1001", "oid", "20261201-1001-0001", "bankrefnumber", "999",
						"sign", PayServer.hmacMd5("0" + "1001" + "20261201-1001-0001" + "111", "test"))
				+ "</sendmessage>"));
		// A fresh look-up now gets the altered info answer, amount 1.00 against a sign over 88.00,
		// and is refused.
		lookUp("20261201-1001-0001", "数据校验失败!");

		ShadowToast.reset();
		// Paying from the detail opened earlier fetches the altered send answer; the failed check
		// shows a toast, and no plugin request is made.
		detail.findViewById(R.id.btnNextStep).performClick();
		waitToast("验证信息错误");
		assertNull(pluginRequest(detail));
	}
}
