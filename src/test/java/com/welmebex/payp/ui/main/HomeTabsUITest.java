/*
 * Exercises HomeTabsUI and its PayEase tab under Robolectric with the stub server. Each test
 * writes login preferences through StubServerRule.loggedIn, builds the tab host from an intent and
 * drives its radio buttons, asserting on the current tab's tag and activity. Tabs that fetch data
 * are waited for with requestsDone or waitFor before moving on. The tests also check the back-key
 * hint, what finishAll clears from preferences, the account status banner, and which screens the
 * PayEase buttons start.
 */
package com.welmebex.payp.ui.main;

import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.requestsDone;
import static com.welmebex.payp.StubServerRule.currentTab;
import static com.welmebex.payp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.HelpUI;
import com.welmebex.payp.ui.main.op.OrderPayUI;
import com.welmebex.payp.ui.main.payease.PaymentUI;
import com.welmebex.payp.ui.main.payease.RechargeUI;
import com.welmebex.payp.ui.main.payease.RecivableUI;
import com.welmebex.payp.ui.utils.ScanQRUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home tabs and the PayEase home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/** Logged in as zhangsan with the given status, balances left stale on purpose. */
	private SharedPreferences loggedIn(String status) {
		// The stored balance of 1.00 differs from the stub's 1000.00, so a screen showing 1000.00
		// must have refreshed from the server.
		StubServerRule.loggedIn(status, "1.00");
		return app.getSharedPreferences("parase", Context.MODE_PRIVATE);
	}

	private static HomeTabsUI home(Intent intent) {
		return Robolectric.buildActivity(HomeTabsUI.class, intent).setup().get();
	}

	@Test
	public void radioButtonsSwitchTabsAndAccountTabRefreshesFromServer() {
		loggedIn("1");
		HomeTabsUI host = home(new Intent());
		// Without a types extra, the host opens on the PayEase tab.
		assertEquals("homePayease", host.getTabHost().getCurrentTabTag());
		assertTrue(currentTab(host) instanceof HomePayEaseUI);

		host.findViewById(R.id.rbBill).performClick();
		assertEquals("homeBill", host.getTabHost().getCurrentTabTag());
		assertEquals("我的账单", text(currentTab(host), R.id.tvTitle));
		requestsDone();

		host.findViewById(R.id.rbAccout).performClick();
		Activity account = currentTab(host);
		assertTrue(account instanceof HomeAccountUI);
		// URL_USERINFO_BYID 的应答替换了本地保存的余额
		waitFor(() -> "1000.00元".equals(text(account, R.id.tvAccountBalance)));
		assertEquals("zhangsan", text(account, R.id.tvUserName));
		requestsDone();

		host.findViewById(R.id.rbHelp).performClick();
		assertEquals("homeHelp", host.getTabHost().getCurrentTabTag());
		assertTrue(currentTab(host) instanceof HelpUI);
	}

	@Test
	public void typesAccountOpensAccountTab() {
		loggedIn("1");
		// The types=account extra selects the account tab and checks its radio button at start.
		HomeTabsUI host = home(new Intent().putExtra("types", "account"));
		assertEquals("homeAccount", host.getTabHost().getCurrentTabTag());
		assertTrue(((RadioButton) host.findViewById(R.id.rbAccout)).isChecked());
		requestsDone();
	}

	@Test
	public void backShowsExitHintAndFinishAllClearsLoginKeys() {
		SharedPreferences sp = loggedIn("1");
		HomeTabsUI host = home(new Intent());
		Activity payEase = currentTab(host);
		// The first back press is consumed with a hint toast and returns false without finishing
		// the host.
		assertFalse(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(host.isFinishing());

		// 第二次按返回键会调用 System.exit，这里只调用它前面的 finishAll
		BaseActivity.finishAll();
		// finishAll also finishes the PayEase tab activity.
		assertTrue(payEase.isFinishing());
		// Every login and balance key is removed from the preferences.
		for (String key : new String[] { "uid", "ststus", "type", "mleft", "fomoney", "fmoney", "usernames", "picurl" }) {
			assertNull(key, sp.getString(key, null));
		}
		// username is the one key kept, holding the name followed by a colon.
		assertEquals("zhangsan:", sp.getString("username", null));
	}

	@Test
	public void statusBannerShowsStoredStatus() {
		// Each status code maps to its banner text, and any of these codes shows the info panel.
		String[][] cases = { { "0", "审核中..." }, { "2", "禁用" }, { "4", "审核未通过" }, { "9", "密码错误次数超限" } };
		for (String[] c : cases) {
			// Preferences are rewritten before each build, so every case reads its own status.
			loggedIn(c[0]);
			HomePayEaseUI ui = Robolectric.buildActivity(HomePayEaseUI.class).setup().get();
			assertEquals(c[0], View.VISIBLE, ui.findViewById(R.id.rlAccountInfo).getVisibility());
			assertEquals(c[1], text(ui, R.id.tvAccountStatus));
		}
		// Status 1 hides the panel.
		loggedIn("1");
		HomePayEaseUI ui = Robolectric.buildActivity(HomePayEaseUI.class).setup().get();
		assertEquals(View.GONE, ui.findViewById(R.id.rlAccountInfo).getVisibility());
	}

	@Test
	public void payEaseButtonsStartTheirScreensAndHelpChecksHelpTab() {
		loggedIn("1");
		HomeTabsUI host = home(new Intent());
		Activity payEase = currentTab(host);
		int[] buttons = { R.id.btnRecivable, R.id.btnPayment, R.id.btnRecharge, R.id.btnScan, R.id.btnOrderPay };
		Class<?>[] screens = { RecivableUI.class, PaymentUI.class, RechargeUI.class, ScanQRUI.class, OrderPayUI.class };
		for (int i = 0; i < buttons.length; i++) {
			payEase.findViewById(buttons[i]).performClick();
			// Each started intent is popped from the application's queue, so the next pass sees
			// only its own click.
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the scan button, at index 3, passes type=scan; the other buttons carry no type.
			assertEquals(i == 3 ? "scan" : null, next.getStringExtra("type"));
		}

		// The help button switches the host to the help tab instead of starting a screen.
		payEase.findViewById(R.id.btnPayHelp).performClick();
		assertTrue(((RadioButton) host.findViewById(R.id.rbHelp)).isChecked());
		assertEquals("homeHelp", host.getTabHost().getCurrentTabTag());
	}
}
