/*
 * Tests recharging from amount entry through RechargeConfirmUI to the UnionPay plugin and the
 * RechargeResultUI it leads to, with the stub server issuing the transaction number (tn) and
 * Robolectric's package manager taking the device's place. installPlugin puts a plugin package of
 * a chosen version on the device, pluginRequest and waitForPlugin find the request started for the
 * plugin, and payResult plays the plugin by handing back pay_result. The tests read the user's
 * extra map in the server store to see the pending recharge kept under "upmpTn." plus the tn, and
 * check that the balance stays unchanged.
 */
package com.welmebex.payp.ui.main.rc;

import static com.welmebex.payp.StubServerRule.waitToast;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.loggedIn;
import static com.welmebex.payp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.stub.Store;
import com.welmebex.payp.ui.main.payease.RechargeUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Recharge through the UnionPay plugin stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RechargeUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/** The plugin package of the given version, installed as the device's part. */
	public static void installPlugin(int versionCode) {
		Context ctx = RuntimeEnvironment.getApplication();
		PackageInfo pi = new PackageInfo();
		// The package name must match the one UPPayAssistEx checks and the one pluginRequest
		// filters on; versionCode lets a test install an older (30) or a newer (35) plugin.
		pi.packageName = "com.unionpay.uppay";
		pi.versionCode = versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		shadowOf(ctx.getPackageManager()).installPackage(pi);
	}

	public static String alertMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null before any dialog has shown; String.valueOf turns a null message into "null"
		// instead of throwing.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** Plays the plugin's part: hands back "pay_result" for the request the activity started. */
	public static Activity payResult(Activity a, IntentForResult started, String result) {
		// RESULT_OK with the pay_result extra reaches the activity as the plugin's answer; the
		// activity is then expected to start RechargeResultUI, which is built from the next
		// started intent.
		shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", result));
		return Robolectric.buildActivity(RechargeResultUI.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private RechargeConfirmUI confirm(String amount) {
		// Each call logs in again and builds a fresh RechargeUI.
		loggedIn("0", "1000.00");
		RechargeUI rc = Robolectric.buildActivity(RechargeUI.class).setup().get();
		((EditText) rc.findViewById(R.id.etAmount)).setText(amount);
		rc.findViewById(R.id.btnNextStep).performClick();
		Intent next = shadowOf(rc).getNextStartedActivity();
		// Null when RechargeUI refused the amount and started nothing, which the first test checks
		// for "abc".
		return next == null ? null : Robolectric.buildActivity(RechargeConfirmUI.class, next).setup().get();
	}

	/** The latest request started for the plugin's pay activity, or null. */
	public static IntentForResult pluginRequest(Activity a) {
		IntentForResult r, found = null;
		// Drains the whole queue of started-for-result requests and keeps the last one aimed at
		// the plugin package. With [other, plugin#1, plugin#2] queued it returns plugin#2 and
		// leaves the queue empty, so a second call returns null until a new request is started.
		// Requests without an explicit component are skipped.
		while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
			if (r.intent.getComponent() != null && "com.unionpay.uppay".equals(r.intent.getComponent().getPackageName())) {
				found = r;
			}
		}
		return found;
	}

	public static IntentForResult waitForPlugin(Activity a) {
		// A lambda can only capture effectively final locals, so the match is stored in a one-cell
		// array. Each poll drains the queue again.
		IntentForResult[] found = new IntentForResult[1];
		waitFor(() -> (found[0] = pluginRequest(a)) != null);
		return found[0];
	}

	private IntentForResult confirmAndWaitForPlugin(RechargeConfirmUI conf) {
		conf.findViewById(R.id.btnNextStep).performClick();
		return waitForPlugin(conf);
	}

	@Test
	public void rechargeGetsTnAndShowsThePluginsResult() {
		assertNull(confirm("abc"));
		assertEquals("请输入正确的交易金额，例如:12.56", ShadowToast.getTextOfLatestToast());

		// 100 is shown with two decimals, "100.00元", on the confirm screen.
		RechargeConfirmUI conf = confirm("100");
		assertEquals("zhangsan", text(conf, R.id.tvUserName));
		assertEquals("100.00元", text(conf, R.id.tvAmount));

		// no plugin: the tn is issued, the install dialog shows, nothing is credited
		conf.findViewById(R.id.btnNextStep).performClick();
		// With no plugin installed, the server still issued a tn, so exactly one pending entry
		// holding "100.00" is recorded.
		waitFor(() -> "完成购买需要安装银联支付控件，是否安装？".equals(alertMessage()));
		Store.User u = stub.server.store.userById("10001");
		assertEquals(1, u.extra.size());
		assertEquals("100.00", u.extra.values().iterator().next());

		installPlugin(35);
		// Once the plugin is installed, the same confirm button starts the plugin, and the tn it
		// carries keys the pending amount in extra.
		IntentForResult started = confirmAndWaitForPlugin(conf);
		String tn = started.intent.getStringExtra("tn");
		assertEquals("100.00", u.extra.get("upmpTn." + tn));
		RechargeResultUI result = (RechargeResultUI) payResult(conf, started, "fail");
		assertEquals("账户充值", text(result, R.id.tvTitle));
		assertEquals("充值失败", text(result, R.id.tvOrderStatus));

		// Every confirm asks the server for a new tn, so this success result belongs to a second
		// request.
		result = (RechargeResultUI) payResult(conf, confirmAndWaitForPlugin(conf), "success");
		assertEquals("充值成功", text(result, R.id.tvOrderStatus));
		// only the plugin's payment confirmation, which the stand-in never gives, would credit money
		assertEquals("1000.00", Store.money(u.mleft));
	}

	@Test
	public void oldPluginAsksForUpdateAndLaterStillPays() {
		installPlugin(30);
		RechargeConfirmUI conf = confirm("20");
		conf.findViewById(R.id.btnNextStep).performClick();
		// With version 30 the update dialog appears at once, and no plugin request has been
		// started yet.
		assertEquals("发现有新版本，可以更新!", alertMessage());
		assertNull(pluginRequest(conf));
		// Declining the update still goes on to the plugin with a non-empty tn.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(waitForPlugin(conf).intent.getStringExtra("tn").length() > 0);
	}

	@Test
	public void refusedAmountAndMissingServerGiveToasts() {
		// "-5" gets past RechargeUI to the confirm screen, but the server's amount check needs a
		// value above zero, so no tn is issued and extra stays empty.
		RechargeConfirmUI conf = confirm("-5");
		conf.findViewById(R.id.btnNextStep).performClick();
		waitToast("充值金额或支付方式错误");
		assertTrue(stub.server.store.userById("10001").extra.isEmpty());

		// With the server stopped, the same click fails to connect and shows the connection error
		// toast.
		stub.server.stop();
		conf.findViewById(R.id.btnNextStep).performClick();
		waitToast("服务器连接异常!");
	}
}
