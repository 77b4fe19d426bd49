/*
 * Tests LoginUI against the stub server's login answers. A test reaches the login tab through
 * LoginTabsUI, types a name and password, clicks login and waits for the resulting toast. It then
 * checks the "parase" preferences that LoginUI fills from the server's answer and the HomeTabsUI
 * start that follows. Other tests cover refused logins, the company user type and the drop-down of
 * saved user names. Preferences written before the click, such as a saved-name list, are part of
 * each test's input.
 */
package com.welmebex.payp.ui.login;

import static com.welmebex.payp.StubServerRule.text;
import static com.welmebex.payp.StubServerRule.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welmebex.payp.R;
import com.welmebex.payp.StubServerRule;
import com.welmebex.payp.ui.main.HomeTabsUI;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** LoginUI against the stub's URL_LOGIN. */
@RunWith(RobolectricTestRunner.class)
public class LoginUITest {

	@Rule
	public StubServerRule stub = new StubServerRule();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The same preferences file that LoginUI writes and StubServerRule.loggedIn fills.
	 */
	private SharedPreferences sp() {
		return app.getSharedPreferences("parase", Context.MODE_PRIVATE);
	}

	/** The login tab of the start screen, as a user reaches it. */
	private LoginUI loginTab() {
		// The info=login extra makes the host open on its login tab, which is why the current tab
		// can be cast to LoginUI.
		LoginTabsUI host = Robolectric.buildActivity(LoginTabsUI.class, new Intent().putExtra("info", "login")).setup().get();
		return (LoginUI) StubServerRule.currentTab(host);
	}

	private static void type(LoginUI ui, String name, String pwd) {
		StubServerRule.type(ui, R.id.etUsername, name);
		StubServerRule.type(ui, R.id.etPwd, pwd);
	}

	/** Clicks login and waits for the answer's toast. */
	private static void login(LoginUI ui, String expectedToast) {
		// Clears earlier toasts so that two logins in a row with the same expected toast cannot
		// pass on the first one.
		ShadowToast.reset();
		ui.findViewById(R.id.btnLogin).performClick();
		waitToast(expectedToast);
	}

	@Test
	public void personalUserLogsInAndStoresServerAnswer() {
		LoginUI ui = loginTab();
		View btnLogin = ui.findViewById(R.id.btnLogin);
		// The button stays disabled while a field is empty or holds only spaces.
		assertFalse(btnLogin.isEnabled());
		type(ui, "zhangsan", "   ");
		assertFalse(btnLogin.isEnabled());
		type(ui, "zhangsan", "abc123");
		assertTrue(btnLogin.isEnabled());
		// With a 1000.00 balance and 100 frozen, the stored fomoney is 100.00 and fmoney is
		// 1000.00 - 100 = 900.00.
		stub.server.store.userByName("zhangsan").mfreeze = new java.math.BigDecimal("100");
		stub.server.store.userByName("zhangsan").status = "0";
		sp().edit().putString("username", "xzhangsan:").commit(); // 已保存的名字里含有 zhangsan

		login(ui, "登录成功");
		// Read from the application's shadow, where activity starts are also recorded.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeTabsUI.class.getName(), next.getComponent().getClassName());
		SharedPreferences sp = sp();
		assertEquals("10001", sp.getString("uid", null));
		assertEquals("0", sp.getString("ststus", null));
		assertEquals("1", sp.getString("type", null));
		assertEquals("1000.00", sp.getString("mleft", null));
		assertEquals("100.00", sp.getString("fomoney", null));
		assertEquals("900.00", sp.getString("fmoney", null));
		assertEquals("zhangsan", sp.getString("usernames", null));
		assertEquals("", sp.getString("picurl", null));
		// The saved-name list is colon-separated, and the new name goes in front even though the
		// old entry already contains it as a substring.
		assertEquals("zhangsan:xzhangsan:", sp.getString("username", null));

		// 登录后的首页：PayEase 选项卡，按服务器给的 ststus 0 显示审核中
		HomeTabsUI home = Robolectric.buildActivity(HomeTabsUI.class, next).setup().get();
		assertEquals("审核中...", text(StubServerRule.currentTab(home), R.id.tvAccountStatus));

		// 下次打开登录页时填好最近登录的用户名
		LoginUI again = Robolectric.buildActivity(LoginUI.class).setup().get();
		// A fresh LoginUI fills in the first name of the saved list.
		assertEquals("zhangsan", text(again, R.id.etUsername));
	}

	@Test
	public void refusedLoginsShowTheirToastsAndStoreNothing() {
		LoginUI ui = loginTab();
		type(ui, "zhangsan", "wrong");
		login(ui, "用户名或密码错误");
		type(ui, "nobody", "abc123");
		// The expected toast ends in a space, and it must match exactly.
		login(ui, "没有该用户 ");
		stub.server.stop();
		type(ui, "zhangsan", "abc123");
		login(ui, "连接异常！");
		assertNull(sp().getString("uid", null));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void companyTypeHidesOptionsAndLogsInCompanyUser() {
		LoginUI ui = loginTab();
		ui.findViewById(R.id.rbCompanyType).performClick();
		assertEquals(View.GONE, ui.findViewById(R.id.tvForgetPwd).getVisibility());
		assertEquals(View.GONE, ui.findViewById(R.id.btnRegister).getVisibility());

		// 个人账户不能按企业类型登录
		type(ui, "zhangsan", "abc123");
		// The personal user's credentials are refused under the company type.
		login(ui, "没有该用户 ");
		type(ui, "huaxin", "corp123");
		login(ui, "登录成功");
		assertEquals("20001", sp().getString("uid", null));
		assertEquals("2", sp().getString("type", null));

		ui.findViewById(R.id.rbPersonType).performClick();
		assertEquals(View.VISIBLE, ui.findViewById(R.id.tvForgetPwd).getVisibility());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.btnRegister).getVisibility());
	}

	@Test
	public void savedNamePickedFromDropDownFillsField() {
		// Two saved names, so the drop-down must show two rows, and the first name, lisi, is
		// filled in.
		sp().edit().putString("username", "lisi:zhangsan:").commit();
		LoginUI ui = loginTab();
		EditText etUsername = (EditText) ui.findViewById(R.id.etUsername);
		assertEquals("lisi", etUsername.getText().toString());

		// Robolectric's getCurrentFocus only reports what the test sets: the field focused by the layout
		shadowOf(ui).setCurrentFocus(etUsername);
		// Opens the saved-name popup. Picking row 1 fills that name in and moves focus to the
		// password field.
		ui.findViewById(R.id.ivUserNames).performClick();
		ListView list = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_dialog);
		assertEquals(2, list.getCount());
		shadowOf(list).performItemClick(1);
		assertEquals("zhangsan", etUsername.getText().toString());
		assertTrue(ui.findViewById(R.id.etPwd).isFocused());
	}
}
