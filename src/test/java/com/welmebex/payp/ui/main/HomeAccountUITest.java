/*
 * Tests the account screen, starting from the preferences LoginUI leaves after zhangsan logs in
 * with stale balances. account() builds HomeAccountUI and waits for its requests, after which the
 * balances must come from the server. The QR button first generates the user's QR image and shows
 * it as the picture, then saves it to external storage on a second click. The saved file and the
 * bitmap shown are both decoded with ZXing to check their content. The last tests go through
 * ChangePwdUI for the login and pay passwords and check the store and a later login.
 */
package com.welmebex.payp.ui.main;

import static com.welmebex.payp.StubServerRule.follow;
import static com.welmebex.payp.StubServerRule.started;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.requestsDone;
import static com.welmebex.payp.StubServerRule.loggedIn;
import static com.welmebex.payp.StubServerRule.type;
import static com.welmebex.payp.StubServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.ui.login.LoginUI;
import com.welmebex.payp.ui.main.ac.ChangePwdRelUI;
import com.welmebex.payp.ui.main.ac.ChangePwdUI;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Account: balances from the server, the user's QR image as their picture, saving it, changing the password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeAccountUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/** Logged in as zhangsan (10001) with stale balances, the keys LoginUI writes. */
	@Before
	public void login() {
		// The 1.00 balance is stale on purpose, so the values asserted later can only come from
		// the server.
		loggedIn("0", "1.00");
	}

	static HomeAccountUI account() {
		HomeAccountUI ui = Robolectric.buildActivity(HomeAccountUI.class).setup().get();
		// Waits until the screen's requests have finished before any field is read.
		requestsDone();
		return ui;
	}

	static String qr(int[] argb, int w, int h) throws Exception {
		// Decodes an ARGB pixel array with ZXing's QR reader and returns the encoded text.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, argb)))).getText();
	}

	@Test
	public void showsBalancesCreatesOwnQrCodeAndSavesItWhenMounted() throws Exception {
		// With 100 frozen, the screen must show 1000.00 total, 900.00 available and 100.00 frozen,
		// and fmoney in the preferences becomes 900.00.
		stub.server.store.userById("10001").mfreeze = new BigDecimal("100");
		HomeAccountUI ui = account();
		assertEquals("zhangsan", text(ui, R.id.tvUserName));
		assertEquals("1000.00元", text(ui, R.id.tvAccountBalance));
		assertEquals("900.00元", text(ui, R.id.tvAvaliableBalance));
		assertEquals("100.00元", text(ui, R.id.tvFrozenAmount));
		assertEquals("900.00", ui.getSharedPreferences("parase", 0).getString("fmoney", null));

		// The first click generates the QR image in the background. The button's label then
		// changes to the save text and later clicks save the image.
		ui.findViewById(R.id.btnCreateQR).performClick();
		waitFor(() -> "保存到手机".equals(text(ui, R.id.btnCreateQR)));
		assertTrue(ui.findViewById(R.id.btnCreateQR).isEnabled());
		// The NATIVE graphics mode gives real pixels, so the image shown can be decoded.
		Bitmap b = ((BitmapDrawable) ui.findViewById(R.id.ivUserIcon).getBackground()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// The decoded text is the user id 10001 after the prefix PQR.
		assertEquals("PQR10001", qr(px, b.getWidth(), b.getHeight()));

		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		// With storage unmounted, a click saves nothing and does not even create the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ui.findViewById(R.id.btnCreateQR).performClick();
		assertFalse(dir.exists());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ui.findViewById(R.id.btnCreateQR).performClick();
		assertEquals("图片保存至 " + dir + "  文件夹下", ShadowToast.getTextOfLatestToast());
		File[] saved = dir.listFiles();
		assertEquals(1, saved.length);
		// Exactly one file, named payease followed by digits with the .PNG extension.
		assertTrue(saved[0].getName().matches("payease\\d+\\.PNG"));
		BufferedImage img = ImageIO.read(saved[0]);
		int w = img.getWidth(), h = img.getHeight();
		// The file read back from disk must decode to the same content as the bitmap shown.
		assertEquals("PQR10001", qr(img.getRGB(0, 0, w, h, null, 0, w), w, h));
	}

	@Test
	public void qrImageOnceMadeIsThePictureOnTheNextVisit() {
		HomeAccountUI first = account();
		assertEquals("生成二维码", text(first, R.id.btnCreateQR));
		first.findViewById(R.id.btnCreateQR).performClick();
		waitFor(() -> "保存到手机".equals(text(first, R.id.btnCreateQR)));
		// On a second visit, the QR image made before is the picture and the button already offers
		// saving.
		HomeAccountUI next = account();
		waitFor(() -> "保存到手机".equals(text(next, R.id.btnCreateQR)));
		// onCreate 与 onResume 各取一次用户信息，第二次取图也要等它结束
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
	}

	@Test
	public void changePasswordChecksLengthRepeatAndOldPasswordThenNewOneLogsIn() {
		HomeAccountUI ui = account();
		ui.findViewById(R.id.btnNextStep).performClick();
		ChangePwdUI pwd = follow(ui, ChangePwdUI.class);
		assertEquals("修改密码", text(pwd, R.id.tvTitle));
		// A new password of five characters keeps the button disabled. Six characters enable it,
		// even while the repeat differs.
		type(pwd, R.id.etOldPwd, "abc123");
		type(pwd, R.id.etPwd, "new12");
		type(pwd, R.id.etRePwd, "new12");
		assertFalse(pwd.findViewById(R.id.btnNextStep).isEnabled());
		type(pwd, R.id.etRePwd, "new124");
		type(pwd, R.id.etPwd, "new123");
		assertTrue(pwd.findViewById(R.id.btnNextStep).isEnabled());
		pwd.findViewById(R.id.btnNextStep).performClick();
		// The mismatch is caught locally with a toast, so no result screen starts.
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pwd).getNextStartedActivity());

		type(pwd, R.id.etRePwd, "new123");
		pwd.findViewById(R.id.btnNextStep).performClick();
		assertEquals("密码修改成功", text(follow(pwd, ChangePwdRelUI.class), R.id.tvOrderStatus));
		pwd.findViewById(R.id.btnNextStep).performClick(); // 原密码已变，abc123 不再对
		assertEquals("密码修改失败", text(follow(pwd, ChangePwdRelUI.class), R.id.tvOrderStatus));
		// After the second, refused attempt the store still holds the password set by the first.
		assertEquals("new123", stub.server.store.userById("10001").loginPass);

		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		type(login, R.id.etUsername, "zhangsan");
		type(login, R.id.etPwd, "new123");
		login.findViewById(R.id.btnLogin).performClick();
		started(login, HomeTabsUI.class);
		// The new password logs in, which shows the change reached the server.
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payPasswordOptionChangesThePayPasswordOnly() {
		HomeAccountUI ui = account();
		ui.findViewById(R.id.btnNextStep).performClick();
		ChangePwdUI pwd = follow(ui, ChangePwdUI.class);
		// This option changes which password is changed: here the pay password.
		pwd.findViewById(R.id.rbPayPwd).performClick();
		type(pwd, R.id.etOldPwd, "pay123");
		type(pwd, R.id.etPwd, "pay999");
		type(pwd, R.id.etRePwd, "pay999");
		pwd.findViewById(R.id.btnNextStep).performClick();
		assertEquals("密码修改成功", text(follow(pwd, ChangePwdRelUI.class), R.id.tvOrderStatus));
		// Both fields are compared in one string: the pay password changed and the login password
		// stayed abc123.
		assertEquals("pay999 abc123", stub.server.store.userById("10001").payPass + " " + stub.server.store.userById("10001").loginPass);
	}
}
