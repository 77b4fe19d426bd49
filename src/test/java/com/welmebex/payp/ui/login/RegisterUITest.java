/*
 * Tests registration from end to end. step1 fills RegisterUI field by field and checks that Next
 * is enabled only once all ten fields are filled, then returns the intent it starts (null when a
 * check refuses). step2 fills RegisterStep2UI by starting each list picker for a result, clicking
 * a row and feeding the result back, then uses the gender dialog and the agreement box. register
 * clicks the button and follows the result screen. The stub store is then checked for the saved
 * user, and the new user must be able to log in.
 */
package com.welmebex.payp.ui.login;

import static com.welmebex.payp.StubServerRule.type;
import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.currentTab;
import static com.welmebex.payp.StubServerRule.follow;
import static com.welmebex.payp.StubServerRule.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.domain.RegistInfo;
import com.welmebex.payp.stub.Store;
import com.welmebex.payp.ui.main.HomeTabsUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registration: RegisterUI checks, RegisterStep2UI with its pickers, RegisterResultUI, then login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	/**
	 * The order must match the values passed to step1.
	 */
	private static final int[] STEP1 = { R.id.etUserName, R.id.etNickName, R.id.etPwd, R.id.etRePwd, R.id.etPayPwd,
			R.id.etRePayPwd, R.id.etQuestion, R.id.etAnswer, R.id.etEmail, R.id.etPhoneNo };

	/** Fills step 1 (Next stays disabled until the last field), clicks Next, returns what it started. */
	private static Intent step1(RegisterUI a, String... v) {
		for (int i = 0; i < STEP1.length; i++) {
			// Checked before each field is typed, so the button can turn enabled only after the
			// tenth field.
			assertFalse(a.findViewById(R.id.btnNextStep).isEnabled());
			type(a, STEP1[i], v[i]);
		}
		assertTrue(a.findViewById(R.id.btnNextStep).performClick());
		// null when a validation check stopped the start.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Opens a picker from the form, clicks its row and hands its result back to the form. */
	private static void pick(RegisterStep2UI form, int field, Class<? extends ListActivity> cls, int row) {
		form.findViewById(field).performClick();
		IntentForResult req = shadowOf(form).getNextStartedActivityForResult();
		// Also pops the plain started-activity list, so later reads of that list do not pick up
		// the picker's start.
		shadowOf(form).getNextStartedActivity(); // the same start, kept apart from the for-result list
		assertEquals(cls.getName(), req.intent.getComponent().getClassName());
		ListActivity picker = Robolectric.buildActivity(cls, req.intent).setup().get();
		ListView lv = picker.getListView();
		// Clicks through the adapter's own view for the row, as a user tap would. The picker must
		// finish at once and set its result.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		assertTrue(picker.isFinishing());
		// Hands the picker's result code and data to the form as an activity result, so the form
		// fills its field.
		shadowOf(form).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Fills step 2 through the pickers and the gender dialog; register is enabled only once the box is ticked. */
	private static void step2(RegisterStep2UI form) {
		pick(form, R.id.tvJob, JobsListUI.class, 2);
		pick(form, R.id.tvCountry, CountryListUI.class, 0);
		pick(form, R.id.tvIdType, IdTypesListUI.class, 1);
		assertEquals("公务员", text(form, R.id.tvJob));
		assertEquals("中国", text(form, R.id.tvCountry));
		assertEquals("护照", text(form, R.id.tvIdType));
		// Besides the labels shown, the form keeps the code that each picked row stands for.
		assertEquals("88888", form.zhiye);
		assertEquals("10001", form.drawingbranch);
		assertEquals("hz", form.paperType);
		form.findViewById(R.id.tvGender).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("女", text(form, R.id.tvGender));
		type(form, R.id.etUsername, "小明");
		type(form, R.id.etIdNo, "E1234567");
		// Holds a space and an ampersand. The store check below shows that it reaches the server
		// unchanged.
		type(form, R.id.etAddress, "北京市 海淀区&1号");
		type(form, R.id.etZip, "100080");
		type(form, R.id.tvPaperExpiration, "2030-01-01");
		CheckBox cb = (CheckBox) form.findViewById(R.id.cbHaveRead);
		cb.setChecked(true);
		// Register stays disabled with the box ticked while the phone is empty, and with the phone
		// filled while the box is unticked.
		type(form, R.id.etPhone, "");
		assertFalse(form.findViewById(R.id.btnRegisterNow).isEnabled());
		cb.setChecked(false);
		type(form, R.id.etPhone, "01062345678");
		assertFalse(form.findViewById(R.id.btnRegisterNow).isEnabled());
		cb.setChecked(true);
		assertTrue(form.findViewById(R.id.btnRegisterNow).isEnabled());
	}

	/** Clicks register and opens the result screen the answer leads to. */
	private static RegisterResultUI register(RegisterStep2UI form) {
		form.findViewById(R.id.btnRegisterNow).performClick();
		// The result screen opens only after the server answers, so follow waits for it.
		return follow(form, RegisterResultUI.class);
	}

	@Test
	public void newUserRegistersThroughBothStepsAndLogsIn() {
		LoginTabsUI host = Robolectric.buildActivity(LoginTabsUI.class).setup().get();
		// The login tab is selected through LoginTabsUI's static radio button.
		LoginTabsUI.rbLogin.setChecked(true);
		currentTab(host).findViewById(R.id.btnRegister).performClick();
		// Read from the tab's own activity, which is the one that starts RegisterUI.
		Intent toReg = shadowOf(currentTab(host)).getNextStartedActivity();
		assertEquals(RegisterUI.class.getName(), toReg.getComponent().getClassName());

		RegisterUI reg = Robolectric.buildActivity(RegisterUI.class, toReg).setup().get();
		Intent toStep2 = step1(reg, "xiaoming", "小明", "pw1234", "pw1234", "pp1234", "pp1234", "我的学校？", "一中",
				"xm@example.com", "13912345678");
		assertEquals(RegisterStep2UI.class.getName(), toStep2.getComponent().getClassName());
		// The step-1 values travel to step 2 as a serializable RegistInfo extra.
		RegistInfo info = (RegistInfo) toStep2.getSerializableExtra("regInfo");
		assertEquals("xiaoming", info.getLoginName());
		assertEquals("13912345678", info.getMobile());

		RegisterStep2UI form = Robolectric.buildActivity(RegisterStep2UI.class, toStep2).setup().get();
		step2(form);
		RegisterResultUI result = register(form);
		assertEquals("注册成功", text(result, R.id.tvOrderStatus));
		Store.User u = stub.server.store.userByName("xiaoming");
		assertEquals("pp1234", u.payPass);
		assertEquals("我的学校？", u.question);
		assertEquals("一中", u.answer);
		assertEquals("北京市 海淀区&1号", u.extra.get("address"));
		assertEquals("hz", u.extra.get("paperType"));

		result.findViewById(R.id.btnNextStep).performClick();
		Intent toLogin = shadowOf(result).getNextStartedActivity();
		assertEquals(LoginTabsUI.class.getName(), toLogin.getComponent().getClassName());
		// The info=login extra makes the host open on its login tab.
		assertEquals("login", toLogin.getStringExtra("info"));
		LoginTabsUI tabs = Robolectric.buildActivity(LoginTabsUI.class, toLogin).setup().get();
		Activity login = currentTab(tabs);
		assertTrue(login instanceof LoginUI);
		type(login, R.id.etUsername, "xiaoming");
		type(login, R.id.etPwd, "pw1234");
		login.findViewById(R.id.btnLogin).performClick();
		started(login, HomeTabsUI.class);
		// The uid stored at login must be the id the server gave the new user.
		assertEquals(u.userId, login.getSharedPreferences("parase", 0).getString("uid", null));
	}

	@Test
	public void stepOneRefusesMismatchesAndBadEmailOrMobile() {
		// Each row breaks one rule: the repeated login password, the repeated pay password, the
		// email or the mobile number. The last column is the expected toast.
		String[][] cases = { { "pw9999", "pp1234", "xm@example.com", "13912345678", "登录密码不一致" },
				{ "pw1234", "pp9999", "xm@example.com", "13912345678", "支付密码不一致" },
				{ "pw1234", "pp1234", "xm@example", "13912345678", "Email 地址不合法！" },
				{ "pw1234", "pp1234", "xm@example.com", "12912345678", "手机号码不合法！" } };
		for (String[] c : cases) {
			// A fresh RegisterUI for each case, because step1 expects Next to start out disabled.
			RegisterUI reg = Robolectric.buildActivity(RegisterUI.class).setup().get();
			assertNull(step1(reg, "xiaoming", "小明", "pw1234", c[0], "pp1234", c[1], "问", "答", c[2], c[3]));
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void takenNameShowsFailureWithServerDesc() {
		// Skips step 1 by building the RegistInfo for step 2 by hand, using a name the store
		// already holds.
		RegistInfo info = new RegistInfo();
		info.setLoginName("zhangsan");
		info.setLoginPsw("new111");
		info.setPayPsw("new222");
		info.setQuestion("问");
		info.setResult("答");
		info.setNickName("张");
		Intent intent = new Intent().putExtra("regInfo", info);
		RegisterStep2UI form = Robolectric.buildActivity(RegisterStep2UI.class, intent).setup().get();
		step2(form);
		assertEquals("注册失败: 该用户名已被注册", text(register(form), R.id.tvOrderStatus));
		// A failed registration must not overwrite the existing user, whose login password stays
		// abc123.
		assertEquals("abc123", stub.server.store.userByName("zhangsan").loginPass);
		// The store must still hold four users, so no new user was added.
		assertEquals(4, stub.server.store.users.size());
	}
}
