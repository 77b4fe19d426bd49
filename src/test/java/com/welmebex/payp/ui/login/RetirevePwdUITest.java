/*
 * Tests password recovery across its screens. step1 reaches RetirevePwdUI from LoginUI's
 * forget-password link and submits a name with a captcha, by default the current code from the
 * VerifyCode singleton. After the captcha come the question screen, the new-password screen and
 * the result screen, each started only once the server answers. The flow ends with a login using
 * the new password. Other tests cover the captcha checks, which are made locally, and the server's
 * refusals of a new password.
 */
package com.welmebex.payp.ui.login;

import static com.welmebex.payp.StubServerRule.follow;
import static com.welmebex.payp.StubServerRule.type;
import static com.welmebex.payp.StubServerRule.waitToast;
import static com.welmebex.payp.StubServerRule.started;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.currentTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.ui.main.HomeTabsUI;
import com.welmebex.payp.ui.utils.VerifyCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Password recovery: captcha, question, answer, new password, then login with it. */
@RunWith(RobolectricTestRunner.class)
public class RetirevePwdUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private static RetirevePwdUI step1(String name, String code) {
		LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
		login.findViewById(R.id.tvForgetPwd).performClick();
		RetirevePwdUI ui = follow(login, RetirevePwdUI.class);
		type(ui, R.id.etUserName, name);
		// A null code means the currently valid captcha is typed.
		type(ui, R.id.etVerifyCode, code == null ? VerifyCode.getInstance().getCode() : code);
		ui.findViewById(R.id.btnNextStep).performClick();
		return ui;
	}

	@Test
	public void recoversPasswordAndLogsInWithTheNewOne() {
		RetirevePwdAnswerUI ans = follow(step1("zhangsan", null), RetirevePwdAnswerUI.class);
		assertEquals("zhangsan", text(ans, R.id.tvUserName));
		assertEquals("我的出生地？", text(ans, R.id.tvQuestion));
		type(ans, R.id.etAnswer, "上海");
		ans.findViewById(R.id.btnNextStep).performClick();
		// A wrong answer gives a toast and must not start the next screen.
		waitToast("密码提示问题答案错误");
		assertNull(shadowOf(ans).getNextStartedActivity());

		type(ans, R.id.etAnswer, "北京");
		ans.findViewById(R.id.btnNextStep).performClick();
		RetireveNewPwdUI pwd = follow(ans, RetireveNewPwdUI.class);
		type(pwd, R.id.etPwd, "new789");
		type(pwd, R.id.etRePwd, "new789");
		pwd.findViewById(R.id.btnNextStep).performClick();
		ResetPwdResultUI result = follow(pwd, ResetPwdResultUI.class);
		assertEquals("密码重置成功", text(result, R.id.tvOrderStatus));
		// The server store holds the new password once the result screen shows.
		assertEquals("new789", stub.server.store.userByName("zhangsan").loginPass);

		result.findViewById(R.id.btnNextStep).performClick();
		// The result screen's button leads back to the start tabs, whose current tab is the login
		// form.
		LoginTabsUI tabs = follow(result, LoginTabsUI.class);
		Activity login = currentTab(tabs);
		type(login, R.id.etUsername, "zhangsan");
		type(login, R.id.etPwd, "new789");
		login.findViewById(R.id.btnLogin).performClick();
		started(login, HomeTabsUI.class);
		assertEquals("10001", login.getSharedPreferences("parase", 0).getString("uid", null));
	}

	@Test
	public void wrongCaptchaSendsNothingChangeGivesNewCodeUnknownNameRefused() {
		RetirevePwdUI ui = step1("zhangsan", "!!!!");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A wrong captcha is rejected locally: no dialog appears, so no request was sent.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(ui).getNextStartedActivity());

		ImageView iv = (ImageView) ui.findViewById(R.id.ivVerifyCode);
		Bitmap before = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		String code = VerifyCode.getInstance().getCode();
		assertNotNull(before);
		// The change link must draw a new bitmap and generate a new code.
		ui.findViewById(R.id.tvIvChange).performClick();
		assertNotEquals(before, ((BitmapDrawable) iv.getDrawable()).getBitmap());
		assertNotEquals(code, VerifyCode.getInstance().getCode());

		type(ui, R.id.etUserName, "nobody");
		// The upper-cased code is accepted, so the captcha check ignores case, and the request
		// then reaches the server with the unknown name.
		type(ui, R.id.etVerifyCode, VerifyCode.getInstance().getCode().toUpperCase());
		ui.findViewById(R.id.btnNextStep).performClick();
		waitToast("没有该用户");
		assertNull(shadowOf(ui).getNextStartedActivity());
	}

	@Test
	public void newPasswordRefusedWithoutAnswerOrWhenRepeatDiffers() {
		// Opens the new-password screen directly for lisi without answering the question, so the
		// server refuses the reset.
		Intent in = new Intent().putExtra("loginName", "lisi");
		RetireveNewPwdUI pwd = Robolectric.buildActivity(RetireveNewPwdUI.class, in).setup().get();
		type(pwd, R.id.etPwd, "x12345");
		type(pwd, R.id.etRePwd, "x12345");
		pwd.findViewById(R.id.btnNextStep).performClick();
		assertEquals("密码重置失败: 请先回答密码提示问题", text(follow(pwd, ResetPwdResultUI.class), R.id.tvOrderStatus));

		// Setting this extra in the store lets lisi past the answered-question check, so the next
		// refusal comes from the mismatched repeat.
		stub.server.store.userByName("lisi").extra.put("resetPwdAnswered", "1");
		type(pwd, R.id.etRePwd, "x54321");
		pwd.findViewById(R.id.btnNextStep).performClick();
		assertEquals("密码重置失败: 两次输入的密码不一致", text(follow(pwd, ResetPwdResultUI.class), R.id.tvOrderStatus));
		// Neither refusal changed lisi's password.
		assertEquals("def456", stub.server.store.userByName("lisi").loginPass);
	}
}
