/*
 * A JUnit rule that gives each test a running PayServer and a set of static helpers shared by the
 * UI tests. before() starts the server on the port named by the stub.port system property and
 * after() stops it. The helpers all go through waitFor, which drains the main looper and polls
 * until a condition holds: for a toast, for progress dialogs to close, or for a started activity.
 * The app's requests call back on the main looper, so a test must wait through one of these
 * helpers before it reads anything those requests produce.
 */
package com.welmebex.payp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.welmebex.payp.stub.PayServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stub server (stubs/server) on 127.0.0.1, port stub.port (8086), with fresh seed data for each test and
 * stops it afterwards; helpers for waiting on the app's AsyncTasks under the PAUSED looper.
 */
public class StubServerRule extends ExternalResource {

	/**
	 * Public so tests can seed or read server.store and can call stop() mid-test to make the app
	 * see a connection failure.
	 */
	public PayServer server;

	@Override
	protected void before() throws Throwable {
		// Integer.getInteger falls back to 8086 when the property is unset or is not a valid
		// integer.
		server = PayServer.start(Integer.getInteger("stub.port", 8086));
	}

	@Override
	protected void after() {
		// Stays null if start threw in before(), so after() skips the stop call.
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier done) {
		// The deadline is fixed once per call, and every iteration checks against it.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs everything queued on the main looper, including results posted back by
			// background tasks, before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The timeout is checked only after a failed check, so a condition that turns true at
			// the last moment still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// A short sleep gives the app's worker threads time to finish and post their
				// results before the next idle.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Rethrown unchecked so that callers need no throws clause.
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the latest toast reads {@code text}. */
	public static void waitToast(String text) {
		// Calling equals on text means a missing toast (null) counts as false and cannot throw.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the screens' requests have come back (no progress dialog is showing). */
	public static void requestsDone() {
		// Also true when no dialog has been shown at all, so it returns after the first idle if no
		// request was made.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	/** The "parase" keys as LoginUI writes them for zhangsan (10001), the balance given as it was at login. */
	public static void loggedIn(String status, String balance) {
		// commit writes synchronously, so the next activity built reads these values. fmoney
		// equals the balance and fomoney is 0.00, so nothing is frozen.
		RuntimeEnvironment.getApplication().getSharedPreferences("parase", 0).edit().putString("uid", "10001")
				.putString("ststus", status).putString("type", "1").putString("mleft", balance).putString("fomoney", "0.00")
				.putString("fmoney", balance).putString("usernames", "zhangsan").putString("picurl", "")
				.putString("username", "zhangsan:").commit();
	}

	/** Waits for the screen that {@code from} starts and checks its class. */
	public static Intent started(Activity from, Class<?> cls) {
		// A one-element array holds the result because the lambda cannot assign a local.
		// getNextStartedActivity removes the intent it returns, so this consumes the start.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	/** Waits for the screen that {@code from} starts, checks its class and starts it. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Building with the started intent passes its extras on, and setup runs the activity
		// through create, start and resume.
		return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
	}

	public static String text(Activity a, int id) {
		// The cast also covers EditText and Button, which are TextView subclasses.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The activity shown in the host's current tab. */
	public static Activity currentTab(TabActivity host) {
		// The child activity hosted by the TabActivity's LocalActivityManager.
		return host.getLocalActivityManager().getCurrentActivity();
	}
}
