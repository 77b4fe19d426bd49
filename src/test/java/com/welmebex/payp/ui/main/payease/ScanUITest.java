/*
 * Runs the QR-scan screens in Robolectric against the stub server and checks which activity each
 * scan leads to and what it shows. frame builds a synthetic NV21 camera frame from the server's QR
 * image, show delivers it through ScanQRUI's shadowed camera, and scan chains the home screen's
 * scan button through ScanQRUI into the ScanUI it opens. waitDialog polls for an alert with a
 * given message, because account lookups finish after the screen opens. The login setup runs
 * before every test, and the rule's server store can be edited mid-test, as the unknown-code case
 * does when it removes an account after drawing its code.
 */
package com.welmebex.payp.ui.main.payease;

import static com.welmebex.payp.StubServerRule.follow;
import static com.welmebex.payp.StubServerRule.started;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.loggedIn;
import static com.welmebex.payp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.ui.main.HomePayEaseUI;
import com.welmebex.payp.ui.main.HomeTabsUI;
import com.welmebex.payp.ui.main.sc.ScanConfirmUI;
import com.welmebex.payp.ui.main.sc.ScanPayResultUI;
import com.welmebex.payp.ui.utils.ScanQRUI;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Scanning a user's code (ScanQRUI -> ScanUI -> PaymentUI / RecivableUI, and the forms' scan icons), and ScanConfirmUI. */
@RunWith(RobolectricTestRunner.class)
public class ScanUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * Frame size shared by frame and show. The code image is drawn 60 columns right and 20 rows
	 * down, so it must be at most 260 pixels wide and 220 tall; the last pixel then lands at (219
	 * + 20) * 320 + 259 + 60 = 76799, the final Y byte, and a larger image would wrap into the
	 * next row or spill into the chroma bytes.
	 */
	static final int W = 320, H = 240;

	/** Logged in as zhangsan (10001), the keys LoginUI writes. */
	@Before
	public void login() {
		loggedIn("0", "1000.00");
	}

	/** The stub's QR image for a code, as the camera would see it: NV21, the image drawn into the Y plane on white. */
	static byte[] frame(String code) throws Exception {
		// The port comes from the stub.port system property and falls back to 8086, the same
		// default PayServer.main uses.
		BufferedImage img = ImageIO.read(new URL("http://127.0.0.1:" + Integer.getInteger("stub.port", 8086) + "/qr/image?code=" + code));
		// NV21 holds W * H luma bytes followed by half as many interleaved chroma bytes: 76800 +
		// 38400 = 115200 bytes for 320 by 240.
		byte[] nv21 = new byte[W * H * 3 / 2];
		// 0xFF luma paints the whole frame white, so only the drawn code shows up dark.
		Arrays.fill(nv21, (byte) 0xFF);
		// Setting the chroma half to 128, the neutral value, leaves the frame colourless.
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				// The byte cast keeps the low 8 bits of the ARGB value, its blue channel, which
				// serves as luma for a black-and-white image. Pixel (0, 0) of the image goes to
				// index 20 * 320 + 60 = 6460.
				nv21[(y + 20) * W + x + 60] = (byte) img.getRGB(x, y);
			}
		}
		return nv21;
	}

	/** The device's part: the camera ScanQRUI opened delivers a preview frame. */
	static void show(ScanQRUI scan, byte[] nv21) {
		// Reads ScanQRUI's private field named camera by reflection, so renaming that field breaks
		// every scan test.
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		// The preview size must match the W by H layout the byte array was built with.
		camera.getParameters().setPreviewSize(W, H);
		// The assertions that follow show expect the frame to be handled before this call returns.
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	/** ScanQRUI started by HomePayEaseUI's scan button, fed a frame of the code; then the ScanUI it opens. */
	static ScanUI scan(byte[] nv21) {
		HomePayEaseUI home = Robolectric.buildActivity(HomePayEaseUI.class).setup().get();
		home.findViewById(R.id.btnScan).performClick();
		Intent intent = started(home, ScanQRUI.class);
		ScanQRUI scan = Robolectric.buildActivity(ScanQRUI.class, intent).setup().get();
		show(scan, new byte[W * H * 3 / 2]); // 没有二维码的帧：继续扫描
		// A scanner that closed on any frame, readable or not, would fail here.
		assertFalse(scan.isFinishing());
		show(scan, nv21);
		// Only a frame with a readable code ends ScanQRUI; the ScanUI it started is then followed.
		assertTrue(scan.isFinishing());
		return follow(scan, ScanUI.class);
	}

	static void waitDialog(String message) {
		// The null check comes first because there is no latest dialog before one is shown; a
		// dialog with another message keeps the loop waiting.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void scannedCodeOpensScanUIWhosePaymentAndReceivableButtonsFillThePayee() throws Exception {
		// Account 10002's code, while the logged-in user is 10001.
		ScanUI ui = scan(frame("PQR10002"));
		assertEquals("二维码", text(ui, R.id.tvTitle));
		// The payee's name arrives after a lookup, so it is polled instead of read once.
		waitFor(() -> "lisi".equals(text(ui, R.id.tvUserName)));
		ui.findViewById(R.id.btnPayment).performClick();
		Activity pay = follow(ui, PaymentUI.class);
		ui.findViewById(R.id.btnRecivable).performClick();
		Activity re = follow(ui, RecivableUI.class);
		// Both forms must show the scanned payee and lock the field against editing.
		for (Activity a : new Activity[] { pay, re }) {
			assertEquals("lisi", text(a, R.id.etScanQRCode));
			assertFalse(a.findViewById(R.id.etScanQRCode).isEnabled());
		}
	}

	@Test
	public void ownCodeAndUnknownCodeGetTheirDialogs() throws Exception {
		// The logged-in user's own code gives a refusal dialog and no name, and confirming the
		// dialog closes ScanUI.
		ScanUI own = scan(frame("PQR10001"));
		waitDialog("您不能和自己进行交易！");
		assertEquals("", text(own, R.id.tvUserName));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(own::isFinishing);

		// The frame is drawn while account 10003 still exists, and only then is the account
		// removed, so the scan resolves a code whose account is gone.
		byte[] gone = frame("PQR10003");
		stub.server.store.users.remove(stub.server.store.userById("10003")); // 账户已不存在
		ScanUI unknown = scan(gone);
		waitDialog("无法识别的二维码账户，请重新扫描");
		// Unlike the own-code case, an unknown account leaves ScanUI open for another scan.
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void scanIconsOfPaymentAndReceivableFormsFillThePayeeFromTheResult() throws Exception {
		for (Class<? extends Activity> cls : Arrays.asList(PaymentUI.class, RecivableUI.class)) {
			Activity form = Robolectric.buildActivity(cls).setup().get();
			form.findViewById(R.id.ivScan).performClick();
			Intent req = started(form, ScanQRUI.class);
			ScanQRUI scan = Robolectric.buildActivity(ScanQRUI.class, req).setup().get();
			// Gives ScanQRUI a calling activity, as startActivityForResult would; the checks below
			// expect it to return the code as its result instead of opening ScanUI.
			shadowOf(scan).setCallingActivity(form.getComponentName());
			show(scan, frame("PQR10002"));
			assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
			Intent data = shadowOf(scan).getResultIntent();
			assertEquals("PQR10002", data.getStringExtra("result"));
			assertNull(shadowOf(scan).getNextStartedActivity());
			// Robolectric does not route results between separately built activities, so the
			// result is handed back by hand.
			shadowOf(form).receiveResult(req, Activity.RESULT_OK, data);
			waitFor(() -> "lisi".equals(text(form, R.id.etScanQRCode)));
			// Unlike the ScanUI path, a payee filled from the scan icon stays editable.
			assertTrue(form.findViewById(R.id.etScanQRCode).isEnabled());
		}
	}

	@Test
	public void scanConfirmPaysOrGoesHome() {
		ScanConfirmUI ui = Robolectric.buildActivity(ScanConfirmUI.class).setup().get();
		assertEquals("二维码", text(ui, R.id.tvTitle));
		ui.findViewById(R.id.btnNextStep).performClick();
		assertEquals("支付成功", text(follow(ui, ScanPayResultUI.class), R.id.tvOrderStatus));
		ui.findViewById(R.id.btnCancel).performClick();
		started(ui, HomeTabsUI.class);
	}
}
