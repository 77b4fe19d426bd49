/*
 * Tests the start screen, the tabbed host that checks for an update as soon as it is created. The
 * server's state must therefore be set before the activity is built: a higher versionCode leads to
 * the update dialog, and a stopped server to the connection-error toast. The last test drives the
 * PayEase tab's buttons and checks which tab tag and which child activity become current.
 */
package com.welmebex.payp.ui.login;

import static com.welmebex.payp.StubServerRule.waitToast;
import static com.welmebex.payp.StubServerRule.currentTab;
import static com.welmebex.payp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.ui.HelpUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start and update check, and the PayEase tab's buttons. */
@RunWith(RobolectricTestRunner.class)
public class LoginTabsUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	@Test
	public void startsOnPayEaseTabAndFindsNoUpdateWhenVersionsMatch() {
		LoginTabsUI host = Robolectric.buildActivity(LoginTabsUI.class).setup().get();
		// The host opens on the PayEase tab when no info extra is given.
		assertEquals("loginPayEase", host.getTabHost().getCurrentTabTag());
		assertTrue(currentTab(host) instanceof LoginMainUI);
		// The update check runs during setup, so its toast is awaited only after the host is
		// built.
		waitToast("当前已经是最新版本");
	}

	@Test
	public void higherServerVersionShowsUpdateDialog() {
		// Set before the build, because the check starts during creation.
		stub.server.store.app.put("versionCode", "2");
		Robolectric.buildActivity(LoginTabsUI.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现有新版本，可以更新!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void noServerGivesConnectionError() {
		// Stopped before the build, so the check made during creation fails.
		stub.server.stop();
		Robolectric.buildActivity(LoginTabsUI.class).setup();
		waitToast("连接服务器异常");
	}

	@Test
	public void payEaseButtonsSwitchToLoginTabAndHelpButtonToHelpTab() {
		LoginTabsUI host = Robolectric.buildActivity(LoginTabsUI.class).setup().get();
		// The payment button of the PayEase tab's child switches the host to the login tab.
		currentTab(host).findViewById(R.id.btnPayment).performClick();
		assertEquals("loginLogin", host.getTabHost().getCurrentTabTag());
		assertTrue(currentTab(host) instanceof LoginUI);

		// Checks the PayEase radio button to bring that tab back, so that the current tab holds
		// btnPayHelp.
		host.rbPayEase.setChecked(true);
		currentTab(host).findViewById(R.id.btnPayHelp).performClick();
		assertEquals("loginHelp", host.getTabHost().getCurrentTabTag());
		assertTrue(currentTab(host) instanceof HelpUI);
	}
}
