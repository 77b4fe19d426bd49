package com.welmebex.payp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Looper;

import com.welmebex.payp.stub.PayServer;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the stub server (stubs/server) on 127.0.0.1, port stub.port (8086), with fresh seed data for each test and
 * stops it afterwards; helpers for waiting on the app's AsyncTasks under the PAUSED looper.
 */
public class StubServerRule extends ExternalResource {

	public PayServer server;

	@Override
	protected void before() throws Throwable {
		server = PayServer.start(Integer.getInteger("stub.port", 8086));
	}

	@Override
	protected void after() {
		if (server != null) {
			server.stop();
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity shown in the host's current tab. */
	public static Activity currentTab(TabActivity host) {
		return host.getLocalActivityManager().getCurrentActivity();
	}
}
