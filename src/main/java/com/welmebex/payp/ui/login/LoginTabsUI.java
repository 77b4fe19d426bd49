/*
 * Hosts the login area as a tab activity with three embedded screens, LoginUI, LoginMainUI and
 * HelpUI, which are switched by radio buttons rather than by the tab widgets. onCreate wires the
 * buttons and builds the tabs. It then checks one button to pick the starting tab from the "info"
 * extra, and the resulting onCheckedChanged call moves tabHost to the matching tag. After that it
 * reads the installed version and, on a background task, asks the server for the latest one,
 * offering a download link when the server's version code is higher. A back press exits only when
 * repeated within two seconds.
 */
package com.welmebex.payp.ui.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.AppInfo;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.HelpUI;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.AppInfoParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class LoginTabsUI extends TabActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = LoginTabsUI.class.getName().toUpperCase();
	private TabHost tabHost;
	private String info;
	private Intent loginIntent, loginPayEaseIntent, loginHelpIntent;
	/**
	 * Static, so each onCreate overwrites them with the newest instance's buttons; rbPayEase is an
	 * instance field and cannot be reached this way.
	 */
	public static RadioButton rbLogin, rbHelp;
	public RadioButton rbPayEase;
	/**
	 * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
	 * the first press always shows the hint.
	 */
	private long exitsTime;
	private int versionCode;// 版本
	private String versionName;// 版本名称
	private String packageName;// 包名
	private String appName;// 应用程序名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_tabs);

		loginIntent = new Intent(this, LoginUI.class);
		loginPayEaseIntent = new Intent(this, LoginMainUI.class);
		loginHelpIntent = new Intent(this, HelpUI.class);
		ViewTools.log(TAG, "onCreate");

		// Order matters. Listeners are attached first, then the tabs are built, then a radio
		// button is checked. Checking a button fires onCheckedChanged, which needs tabHost to
		// exist already.
		initRadios();
		initTabs();
		initSelectedTab();

		checkForUpdate();
	}

	/**
	 * 检查APP更新
	 * 
	 */
	private void checkForUpdate() {

		// Each value comes from its own getPackageInfo call. If the lookup throws, the fields keep
		// their defaults, so versionCode stays 0 and any positive server version code triggers the
		// update prompt.
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

			packageName = getPackageManager().getPackageInfo(getPackageName(), 0).packageName;

			appName = getPackageManager().getPackageInfo(getPackageName(), 0).applicationInfo.loadLabel(getPackageManager()).toString();

			log(appName + ":" + versionName + ":" + versionCode + ":" + packageName);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		new AsyncTask<Void, Void, Void>() {

			private Map<String, String> map;
			private Dialog dialog;
			private AppInfo appInfo;

			@Override
			protected void onPreExecute() {

				map = new HashMap<String, String>();
				// The endpoint travels in the same map as the form fields, under the key named by
				// R.string.URL_URL, so HttpUtils receives both in one argument.
				map.put("appName", "UserAcc");
				map.put("flag", "android");
				map.put(getString(R.string.URL_URL), getString(R.string.URL_CHECKFORUPDATE));
				dialog = DialogUtils.getProgessDialog(LoginTabsUI.this, getString(R.string.isCheckingUpdate));
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getPostJsonHttpsResponse(map);

					// Only a 200 reply is parsed. A null response, any other status or an
					// exception leaves appInfo null, which onPostExecute reports as a server
					// connection error.
					if (null != response && 200 == response.getStatusLine().getStatusCode()) {

						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						String encode = EntityUtils.getContentCharSet(entity);
						appInfo = AppInfoParser.parser(is, encode);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {

				DialogUtils.dismiss(dialog);
				if (appInfo == null) {
					toast("连接服务器异常");
				} else {

					log(appInfo.toString());
					try {

						// The server code is parsed as an integer, and a non-numeric value throws,
						// is caught below and shows nothing. With versionCode 5, a server value of
						// "5" toasts that the app is current, "6" opens the dialog, and "4" shows
						// nothing at all.
						if (versionCode == Integer.valueOf(appInfo.getVersionCode())) {
							toast("当前已经是最新版本");
						} else if (Integer.valueOf(appInfo.getVersionCode()).intValue() > versionCode) {
							new AlertDialog.Builder(LoginTabsUI.this).setTitle("版本提示").setMessage("发现有新版本，可以更新!").setPositiveButton("马上更新", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {

									// Hands the server-supplied URL to whichever activity handles
									// ACTION_VIEW for it; this screen downloads nothing itself.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(appInfo.getUrl()));
									startActivity(intent);
								}

							}).setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}.execute((Void)null);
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

	private void initSelectedTab() {
		// Only the value "login", in any letter case, opens the login tab; any other value or a
		// missing extra opens the PayEase tab.
		info = getIntent().getStringExtra("info");
		if ("login".equalsIgnoreCase(info)) {
			rbLogin.setChecked(true);
		} else {
			rbPayEase.setChecked(true);
		}
	}

	private void initTabs() {
		tabHost = this.getTabHost();
		// These tags must match the strings used in onCheckedChanged, since the radio buttons
		// select tabs only by tag.
		tabHost.addTab(buildTabSpec("loginLogin", R.string.loginRegister, R.drawable.th_tab_login, loginIntent));
		tabHost.addTab(buildTabSpec("loginPayEase", R.string.payEase, R.drawable.th_tab_payease, loginPayEaseIntent));
		tabHost.addTab(buildTabSpec("loginHelp", R.string.help, R.drawable.th_tab_help, loginHelpIntent));
	}

	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
		return tabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}

	private void initRadios() {

		rbPayEase = (RadioButton) this.findViewById(R.id.rbPayEase);
		rbPayEase.setOnCheckedChangeListener(this);
		rbLogin = (RadioButton) this.findViewById(R.id.rbLogin);
		rbLogin.setOnCheckedChangeListener(this);
		rbHelp = (RadioButton) this.findViewById(R.id.rbHelp);
		rbHelp.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// A button being unchecked also calls this method; only the newly checked button is acted
		// on.
		if (isChecked) {
			switch (buttonView.getId()) {

			case R.id.rbPayEase:
				tabHost.setCurrentTabByTag("loginPayEase");
				break;
			case R.id.rbHelp:
				tabHost.setCurrentTabByTag("loginHelp");

				break;

			case R.id.rbLogin:
				tabHost.setCurrentTabByTag("loginLogin");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A repeat count of 0 ignores the auto-repeat events sent while the key is held, so one
		// long press counts once.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// 拦截原返回键事件。
			exits();
		}

		return false;
	}

	private void exits() {

		// Example: with exitsTime 0, a press at 10000 ms shows the hint and stores 10000. A press
		// at 11500, 1500 ms later, finishes this screen and calls BaseActivity.exit(). A press at
		// 12500 would instead show the hint again.
		if ((System.currentTimeMillis() - exitsTime) > 2000) {
			ViewTools.toast(LoginTabsUI.this, getString(R.string.exitsMsg));
			exitsTime = System.currentTimeMillis();
		} else {
			finish();
			BaseActivity.exit();
		}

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
	 * 短暂提示提示
	 * 
	 * @param msg
	 */
	protected void toast(String msg) {
		ViewTools.toast(LoginTabsUI.this, msg, false);
	}
}
