/*
 * Tests the help screen and the about screen against the stub server. Each help button is clicked,
 * its started intent is followed into the new activity, and the test checks that activity's title
 * or version label. The dial button is checked through its started intent alone. The about
 * screen's update button is pressed three times: with matching versions, with a higher versionCode
 * put into the live store, and after the server is stopped, which covers the up-to-date toast, the
 * update dialog and the connection-error toast.
 */
package com.welmebex.payp.ui;

import static com.welmebex.payp.StubServerRule.follow;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.waitToast;
import static com.welmebex.payp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Help: the help menu's screens and dial button, the about screen and its update check. */
@RunWith(RobolectricTestRunner.class)
public class HelpUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private static String title(Activity a) {
		return text(a, R.id.tvTitle);
	}

	/**
	 * follow consumes each started intent, so repeated opens from the same help activity each see
	 * only their own screen.
	 */
	private static Activity open(Activity help, int button, Class<? extends Activity> cls) {
		help.findViewById(button).performClick();
		return follow(help, cls);
	}

	@Test
	public void buttonsOpenTheHelpScreensAndDialCustomerService() {
		HelpUI help = Robolectric.buildActivity(HelpUI.class).setup().get();
		assertEquals("常见问题", title(open(help, R.id.btnCommonQuestion, CommonQuestionUI.class)));
		assertEquals("服务协议", title(open(help, R.id.btnServiceAgreement, ServiceAgreementUI.class)));
		Activity about = open(help, R.id.btnAboutSoftware, AboutPayEaseUI.class);
		assertEquals("PayP  1.0", text(about, R.id.tvVersion));

		// Dialing makes no request, so the intent is read at once without waiting.
		help.findViewById(R.id.btnCustomerServicePhone).performClick();
		Intent dial = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01000000000", dial.getDataString());
	}

	@Test
	public void aboutChecksForUpdateAgainstTheServer() {
		AboutPayEaseUI about = Robolectric.buildActivity(AboutPayEaseUI.class).setup().get();
		about.findViewById(R.id.btnNextStep).performClick();
		// With the seed data the server's version matches the app's, so the first check ends in
		// the up-to-date toast.
		waitToast("当前已经是最新版本！");

		// The store is changed while the server runs, so the next request sees the higher version
		// without a restart.
		stub.server.store.app.put("versionCode", "2");
		about.findViewById(R.id.btnNextStep).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现有新版本，可以更新!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the paused main looper so that work posted by the button click runs before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The browser intent must carry the same download URL that the store holds.
		assertEquals(stub.server.store.app.get("url"), view.getDataString());

		// Stopped mid-test so that the third check fails to connect. The rule's after() still runs
		// afterwards.
		stub.server.stop();
		about.findViewById(R.id.btnNextStep).performClick();
		waitToast("连接服务器异常");
	}
}
