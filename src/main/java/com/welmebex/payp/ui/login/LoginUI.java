/*
 * Runs the sign-in form, where a user enters a name and password and picks a personal or company
 * account. The login button stays disabled until both fields hold non-blank text. Pressing it
 * posts the credentials and account flag to the server on a background task, parses the reply into
 * a LoginRel and maps its result code to a message. On code "1" the user's details go into the
 * "parase" preferences, the name is optionally added to a saved list, and HomeTabsUI opens. Saved
 * names prefill the username field and feed a drop-down list opened from an icon.
 */
package com.welmebex.payp.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.Items;
import com.welmebex.payp.domain.LoginRel;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.HomeTabsUI;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.views.ClearLeftEditTextView;
import com.welmebex.payp.xmlparser.LoginRelParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class LoginUI extends BaseActivity implements View.OnClickListener {

	private static final String TAG = LoginUI.class.getName().toUpperCase();
	private TextView tvForgetPwd;
	private ClearLeftEditTextView etUsername, etPwd;
	private RadioGroup rgAccountType;
	private RadioButton rbPersonType, rbCompanyType;
	private ImageView ivUserNames, ivPopup;
	private CheckBox ckSaveUserName;
	private Button btnLogin, btnRegister;
	private PopupWindow popupWindow;
	private ListView listView;
	private LinearLayout layout;
	/**
	 * Saved usernames, newest first. It is filled only in initSelectedType, so it reflects the
	 * stored list as of onCreate.
	 */
	private String[] title;
	/**
	 * The "parase" preferences hold both the saved username list and the details stored after a
	 * successful login; the single editor is shared by login and loginSuccess.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private Intent intent = null;
	/**
	 * userName and pwd are captured when login is pressed, and loginSuccess later saves userName,
	 * so it is the name that was actually sent.
	 */
	private String userName, pwd, names;
	private InputMethodManager inputMethodManager;
	private IntentFilter disFilter;
	public String disid_Broad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_login);

		initView();
		// Preferences are opened after initView but before initSelectedType, which reads the saved
		// names from them.
		sp = getSharedPreferences("parase", MODE_PRIVATE);
		editor = sp.edit();
		addViewEvent();
		initSelectedType();
		ViewTools.log(TAG, "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		ViewTools.log(TAG, "onStart");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ViewTools.log(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewTools.log(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		ViewTools.log(TAG, "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewTools.log(TAG, "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		ViewTools.log(TAG, "onPause");
	}

	private void addViewEvent() {

		etUsername.addTextChangedListener(new LoginEdittextWatcher());
		etPwd.addTextChangedListener(new LoginEdittextWatcher());

		rgAccountType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Company accounts get neither the forgotten-password link nor the register
				// button; personal accounts show both.
				switch (checkedId) {
				case R.id.rbPersonType:
					tvForgetPwd.setVisibility(View.VISIBLE);
					btnRegister.setVisibility(View.VISIBLE);
					break;
				case R.id.rbCompanyType:
					tvForgetPwd.setVisibility(View.GONE);
					btnRegister.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});

		ivUserNames.setOnClickListener(this);

		/*
		 * 下划线
		 */
		tvForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		tvForgetPwd.setOnClickListener(this);

	}

	private void initSelectedType() {

		((RadioButton) this.findViewById(R.id.rbPersonType)).setChecked(true);

		// The saved list is colon-joined with the newest name first, for example "bob:alice:".
		// split drops the trailing empty string, giving ["bob","alice"], so the first element
		// prefilled here is the name saved last. An empty list leaves title null, and then the
		// drop-down never opens.
		names = sp.getString("username", "");
		if (!"".equalsIgnoreCase(names)) {
			title = names.split(":");
			etUsername.setText(title[0]);
		}
		log("names" + names);
	}

	private void initView() {

		((TextView) this.findViewById(R.id.tvTitle)).setText(getString(R.string.login));

		tvForgetPwd = (TextView) this.findViewById(R.id.tvForgetPwd);
		rgAccountType = (RadioGroup) this.findViewById(R.id.rgAccountType);

		rbPersonType = (RadioButton) this.findViewById(R.id.rbPersonType);
		rbCompanyType = (RadioButton) this.findViewById(R.id.rbCompanyType);
		ivPopup = (ImageView) this.findViewById(R.id.ivPopup);
		rbPersonType.setChecked(true);
		etUsername = (ClearLeftEditTextView) this.findViewById(R.id.etUsername);
		etPwd = (ClearLeftEditTextView) this.findViewById(R.id.etPwd);

		ivUserNames = (ImageView) this.findViewById(R.id.ivUserNames);
		ckSaveUserName = (CheckBox) this.findViewById(R.id.ckSaveUserName);

		btnLogin = (Button) this.findViewById(R.id.btnLogin);

		btnRegister = (Button) this.findViewById(R.id.btnRegister);

		// Starts disabled; LoginEdittextWatcher enables it once both fields hold text.
		btnLogin.setEnabled(false);
		ckSaveUserName.setChecked(true);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ivUserNames:
			// Hides the soft keyboard of the focused view's window before the drop-down opens.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			showUserNamePopWindow();

			break;
		case R.id.tvForgetPwd:
			intent = new Intent(this, RetirevePwdUI.class);
			startActivity(intent);

			break;

		case R.id.btnLogin:

			userName = etUsername.getText().toString().trim();
			pwd = etPwd.getText().toString().trim();
			// The account flag is "1" for a personal account and "2" for a company account; the
			// same value is stored as "type" on success.
			if (rbPersonType.isChecked()) {
				login(userName, pwd, "1");
			} else {
				login(userName, pwd, "2");
			}
			break;

		case R.id.btnRegister:
			intent = new Intent(this, RegisterUI.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void showUserNamePopWindow() {
		// With no saved names, tapping the icon does nothing.
		if (null != title && title.length > 0) {

			layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.login_login_users_lv, null);
			listView = (ListView) layout.findViewById(R.id.lv_dialog);

			listView.setAdapter(new ArrayAdapter<String>(LoginUI.this, R.layout.login_login_users_tv, R.id.tv_text, title));
			popupWindow = new PopupWindow(this);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 这里，一定要有背景样式才行
			// The list is 4 pixels narrower than the ivPopup view and 220 pixels tall, and it
			// drops down from ivPopup offset by 1 pixel each way.
			popupWindow.setWidth(ivPopup.getWidth() - 4);
			popupWindow.setHeight(220);
			popupWindow.setOutsideTouchable(true);
			// Together with the background set above, these settings let a touch outside the list
			// dismiss it.
			popupWindow.setFocusable(true);
			popupWindow.setContentView(layout);
			popupWindow.showAsDropDown(findViewById(R.id.ivPopup), 1, 1);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Picking a name fills the username field, moves focus to the password field
					// and closes the list.
					toast(title[position]);
					etUsername.setText(title[position]);
					etPwd.requestFocus();
					popupWindow.dismiss();
					popupWindow = null;

				}
			});
		}
	}

	/**
	 * 登陆
	 * 
	 * @param username
	 * @param password
	 * @param type
	 */
	private void login(final String username, final String password, final String type) {

		new AsyncTask<Void, Void, Void>() {

			private Map<String, String> map;
			private LoginRel loginRel;
			private Dialog dialog;
			private Items items;
			private String rs;

			@Override
			protected void onPreExecute() {

				// The map is built on the UI thread before the request, and the endpoint rides in
				// it under the key named by R.string.URL_URL.
				map = new HashMap<String, String>();
				map.put("userName", username);// 用户名
				map.put("loginPass", password);// 密码
				map.put("loginFlag", type);// 账户类型
				map.put(getString(R.string.URL_URL), getString(R.string.URL_LOGIN));

				dialog = DialogUtils.getProgessDialog(LoginUI.this, "数据正在努力处理中...");
				dialog.show();

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					HttpResponse response = HttpUtils.getPostJsonHttpsResponse(map);
					// Only a 200 reply is parsed. A null response, another status or any exception
					// leaves loginRel null, and the user then sees a connection error.
					if (null != response && 200 == response.getStatusLine().getStatusCode()) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						String encode = EntityUtils.getContentCharSet(entity);

						loginRel = LoginRelParser.parser(is, encode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {

				DialogUtils.dismiss(dialog);
				if (loginRel == null) {
					toast("连接异常！");
				} else {

					log(loginRel.toString());
					items = loginRel.getItems();
					rs = items.getRs();

					// Result codes: "1" is success, "2" to "6" and "255" each map to a fixed
					// message, and any other code shows an unknown-error toast.
					if ("1".equalsIgnoreCase(rs)) {

						// Values are stored under these exact key names; "type" is the account
						// flag this screen sent, not a value from the server.
						editor.putString("uid", loginRel.getUserInfo().getUserId());
						editor.putString("ststus", loginRel.getUserInfo().getStatus());
						editor.putString("type", type);
						editor.putString("mleft", loginRel.getUserInfo().getMleft());
						editor.putString("fomoney", loginRel.getUserInfo().getMfreeze());
						editor.putString("fmoney", loginRel.getUserInfo().getMfree());
						editor.putString("usernames", loginRel.getUserInfo().getUserName());
						editor.putString("picurl", loginRel.getUserInfo().getPicUrl());

						// Committed before loginSuccess, which commits a second time when the
						// save-name box is ticked.
						editor.commit();

						loginSuccess();

					} else if ("2".equalsIgnoreCase(rs)) {
						toast("参数格式错误 ");

					} else if ("3".equalsIgnoreCase(rs)) {
						toast("解密失败 ");

					} else if ("4".equalsIgnoreCase(rs)) {
						toast("没有该用户 ");

					} else if ("5".equalsIgnoreCase(rs)) {
						toast("用户状态错误 ");

					} else if ("6".equalsIgnoreCase(rs)) {

						toast("用户名或密码错误");
					} else if ("255".equalsIgnoreCase(rs)) {
						toast("系统异常 ");

					} else {

						toast("未知错误 ");

					}
				}
			}
		}.execute((Void)null);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/*
	 * 用户名密码validate
	 */

	private class LoginEdittextWatcher implements TextWatcher {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		/**
		 * Each watcher instance checks both fields, so editing either one re-evaluates the button.
		 * A value of only spaces trims to empty and keeps the button disabled.
		 */
		public void afterTextChanged(Editable s) {

			if (!TextUtils.isEmpty(etUsername.getText().toString().trim()) && !TextUtils.isEmpty(etPwd.getText().toString().trim())) {
				btnLogin.setEnabled(true);
			} else {
				btnLogin.setEnabled(false);
			}
		}
	}

	/*
	 * 登陆成功之后操作
	 */
	protected void loginSuccess() {
		// The username is added only when the checkbox is ticked, and only when that exact name is
		// not saved yet.
		if (ckSaveUserName.isChecked()) {

			names = sp.getString("username", "");
			// Example: with "bob:alice:" stored, the name "ali" gives ":bob:alice:", which lacks
			// ":ali:", so the list becomes "ali:bob:alice:". The name "alice" is found, so the
			// list keeps its order. With nothing stored, a first name "bob" is saved as "bob:".
			if (!(":" + names).contains(":" + userName + ":")) {
				editor.putString("username", userName + ":" + names);
			}
			editor.commit();
		}
		toast("登录成功");
		intent = new Intent(this, HomeTabsUI.class);
		startActivity(intent);
		// finish closes the login screen once HomeTabsUI has been started.
		finish();

	}

	/**
	 * 短暂提示提示
	 * 
	 * @param msg
	 */
	protected void toast(String msg) {
		toast(msg, false);
	}

	/**
	 * 打印信息
	 * 
	 * @param msg
	 */
	protected void log(String msg) {
		ViewTools.log(TAG, msg);
	}

	/**
	 * 短暂或者长时间提示提示
	 * 
	 * @param msg
	 * @param isLong
	 */
	private void toast(String msg, boolean isLong) {
		ViewTools.toast(LoginUI.this, msg, isLong);
	}

}
