/*
 * Collects a payee account name and an amount, checks them locally and on the server, then hands
 * them to the payment-password screen. onCreate binds the views, opens the "parase" preferences,
 * attaches listeners and then runs initValues, which shows the cached name and balance and starts
 * loadUserInfo to refresh the balance into the preferences and redisplay it. The payee comes from
 * the launching intent's "scanUserName" extra, from typing, or from a QR code scanned in ScanQRUI
 * and resolved by loadUserNameByQRCode. The next button is enabled only while payee and amount are
 * non-empty. Its click runs checkUser, which screens the input and looks the payee up by name
 * before starting PaymentPwdUI. Each network step is an AsyncTask: onPreExecute builds the request
 * map and shows a progress dialog, doInBackground posts it, and onPostExecute dismisses the dialog
 * and reads the parsed "rs" code.
 */
package com.welmebex.payp.ui.main.payease;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.LoginRel;
import com.welmebex.payp.domain.UserInfo;
import com.welmebex.payp.domain.UserInfoByName;
import com.welmebex.payp.domain.UserQRCode;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.payment.PaymentPwdUI;
import com.welmebex.payp.ui.utils.ScanQRUI;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.Formater;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.LoginRelParser;
import com.welmebex.payp.xmlparser.UserInfoByNameParser;
import com.welmebex.payp.xmlparser.UserQRCodeParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 付款页面
 * 
 */
public class PaymentUI extends BaseActivity {
	private static final String TAG = PaymentUI.class.getName()
			.toUpperCase();

	/**
	 * Passed to startActivityForResult for the scanner, and matched again in onActivityResult to
	 * pick out the scan result.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;

	private TextView tvUserName;
	private TextView tvAvailableBalance;
	private EditText etScanQRCode;
	private EditText etPayAmount;
	private EditText etRemarkInfo;
	private Button btnGoPaymentPwd;
	
	private TextView tvTitle;
	
	private ImageView ivScan;
	
	/**
	 * Preferences file "parase", holding the login name ("usernames"), user id ("uid") and balance
	 * values that this screen reads and loadUserInfo rewrites.
	 */
	private SharedPreferences sp;
	/**
	 * Payee name handed in by the previous screen; when non-empty it is put in the payee field and
	 * the field is locked.
	 */
	private String scanUserName;
	
	// 要支付的金额
	private String payAmount;
	
	// 要支付的账户
	private String payName;
	
	// 备注信息
	private String remarkInfo;
	
	private String loginName;
	
	private String loginId;
	
	/**
	 * Balance text from the "mleft" preference, shown with a "元" suffix and compared against the
	 * amount in checkUser.
	 */
	private String mLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease_pm);
		
		initView();
		// The preferences must be open before initValues runs, because it reads the login name, id
		// and balance from them.
		sp = getSharedPreferences("parase", MODE_PRIVATE);
		// Listeners are attached before initValues, so the prefilled payee text already passes
		// through the watcher; with the amount still empty the button stays disabled.
		setViewEvent();
		initValues();
	}

	/**
	 * 初始化值
	 */
	private void initValues() {
		loginName = sp.getString("usernames", "");
		loginId = sp.getString("uid", "");
		
		// 接收上一个页面发过来的数据
		scanUserName = getIntent().getStringExtra("scanUserName");
		if (!TextUtils.isEmpty(scanUserName)) {
			etScanQRCode.setText(scanUserName);
			// Locking the field stops the payee handed in by the previous screen from being edited
			// by hand.
			etScanQRCode.setEnabled(false);
		}
		
		setValues();
		
		// The cached balance is shown first by setValues above, and then replaced once this
		// request returns.
		loadUserInfo(loginId);
		// The button starts disabled, and only the text watcher enables it again once both the
		// payee and the amount hold text.
		btnGoPaymentPwd.setEnabled(false);
	}

	/**
	 * 初始化值
	 */
	protected void setValues() {
		tvUserName.setText(loginName);
		// Runs twice per launch: once with the cached preference and once after loadUserInfo has
		// stored the server's balance.
		mLeft = sp.getString("mleft", "");
		tvAvailableBalance.setText(mLeft+"元");
	}
	
	/**
	 * 获取用户本人信息
	 * @param userId
	 */
	private void loadUserInfo(final String userId){
		new AsyncTask<Void, Void, Void>() {
			
			private Map<String, String> map;
			private Dialog dialog;
			private UserInfo userInfo;
			private LoginRel userInfos;
			
			@Override
			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("userId", userId);
				// The endpoint is put into the same map as the request parameters, under the
				// URL_URL key.
				map.put(getString(R.string.URL_URL), getString(R.string.URL_USERINFO_BYID));
				dialog = DialogUtils.getProgessDialog(PaymentUI.this, "数据加载中...");
				dialog.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getPostJsonHttpsResponse(map);
					// A null response or a non-200 status leaves userInfos null; an exception is
					// printed and has the same effect, and onPostExecute reports both as a
					// connection failure.
					if (response != null && response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream inputStream = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						userInfos = LoginRelParser.parser(inputStream,charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if (userInfos == null) {
					toast("服务器连接失败!");
					return;
				} else {
					log(userInfos.toString());
					// An rs code of "1" means success; any other code shows the server's desc text
					// and leaves the displayed balance as it was.
					if ("1".equals(userInfos.getItems().getRs())) {
						userInfo = userInfos.getUserInfo();
						// setValues reads the balance from sp, so the refreshed values are written there first.
						sp.edit().putString("mleft", userInfo.getMleft()).putString("fomoney", userInfo.getMfreeze())
								.putString("fmoney", userInfo.getMfree()).commit();
						setValues();
					} else {
						toast(userInfos.getItems().getDesc());
					}
				}
			}
		}.execute((Void)null);
	}
	
	/**
	 * 设置界面的响应事件
	 */
	private void setViewEvent() {
		// The same watcher is put on both fields, so a change to either one rechecks both of them.
		etScanQRCode.addTextChangedListener(new EditTextNotNullListener());
		etPayAmount.addTextChangedListener(new EditTextNotNullListener());
		
		// 下一步按钮，用于转到输入密码页
		btnGoPaymentPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证用户是否存在
				checkUser();
			}
		});
		
		// 扫一扫
		ivScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaymentUI.this, ScanQRUI.class);
				// CLEAR_TOP brings an already open scanner instance forward instead of stacking
				// another one on top of it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
		});
	}

	/**
	 * 判断用户是否存在，让后判断账号是否够钱
	 */
	protected void checkUser() {
		// All three inputs are trimmed and kept in fields, because the request callback below
		// reads them after this method returns.
		payName = etScanQRCode.getText().toString().trim();
		payAmount = etPayAmount.getText().toString().trim();
		remarkInfo = etRemarkInfo.getText().toString().trim();
		
		//检查账号是否是自己的，自己的不能给自己支付
		if (payName.equalsIgnoreCase(loginName)) {
			toast("您不能和自己进行交易！");
			return;
		}
		
		// 金额格式校验
		try {
			// Double.valueOf throws on non-numeric text, and an amount not above 0.00 is refused the
			// same way; both land in the catch and stop before any request. On success payAmount is
			// replaced by the value returned by format2Decimal, and that string is what gets forwarded.
			payAmount = Formater.format2Decimal(Double.valueOf(payAmount));
			if (Double.valueOf(payAmount) <= 0) {
				throw new NumberFormatException(payAmount);
			}
		} catch (Exception e) {
			toast("金额格式有误，请重新输入,例如：12.56");
			return;
		}
		
		// The balance compared here is the "mleft" preference, which loadUserInfo refreshes from the server.
		// The amount compared is the formatted one from above.
		if (Float.valueOf(mLeft) < Float.valueOf(payAmount)) {
			// For example, a stored balance of 100.00 against an amount of 120.50 stops here;
			// equal values pass, since only a strictly smaller balance is refused.
			toast("账户余额不足");
			return;
		}
		
		
		// The lookup runs only after every local check has passed, and it confirms that the payee
		// account exists on the server.
		new AsyncTask<Void, Void, Void>() {
			
			private Dialog dialog;
			private Map<String, String> map;
			private UserInfoByName infoByName;
			
			@Override
			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("userName", payName);
				map.put(getString(R.string.URL_URL), getString(R.string.URL_USERINFO_BUUSERNAME));
				dialog = DialogUtils.getProgessDialog(PaymentUI.this,  "数据处理中...");
				dialog.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getPostJsonHttpsResponse(map);
					// As in loadUserInfo, a failed or non-200 response leaves infoByName null,
					// which is reported as a connection error.
					if (response != null && response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream inputStream = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						infoByName = UserInfoByNameParser.parser(inputStream, charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if (infoByName == null) {
					toast("服务器连接异常");
				} else {
					log(infoByName.toString());
					// An rs code of "1" means the payee was found. The server's real name for that
					// payee goes on as "reName", together with the checked and formatted inputs.
					if ("1".equals(infoByName.getRs())) {
						// go to next step
						Intent intent = new Intent(PaymentUI.this,
								PaymentPwdUI.class);
						intent.putExtra("reName", infoByName.getTrueName());
						intent.putExtra("payName", payName);
						intent.putExtra("payAmount", payAmount);
						intent.putExtra("loginName", loginName);
						intent.putExtra("loginId", loginId);
						intent.putExtra("remarkInfo", remarkInfo);
						startActivity(intent);
					} else {
						toast(infoByName.getDesc());
					}
				}
			}
		}.execute((Void)null);
	}

	/**
	 * 验证EditText的内容是否为空的监听器
	 *
	 */
	private class EditTextNotNullListener implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Both texts are trimmed, so a field holding only spaces counts as empty and keeps the
			// button disabled.
			if (! TextUtils.isEmpty(etScanQRCode.getText().toString().trim()) 
					&& ! TextUtils.isEmpty(etPayAmount.getText().toString().trim())) {
				btnGoPaymentPwd.setEnabled(true);
			} else {
				btnGoPaymentPwd.setEnabled(false);
			}
		}
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.payment));
		
		ivScan = (ImageView) findViewById(R.id.ivScan);
		
		etScanQRCode = (EditText) findViewById(R.id.etScanQRCode);
		btnGoPaymentPwd = (Button) findViewById(R.id.btnGoPaymentPwd);
		tvAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		etPayAmount = (EditText) findViewById(R.id.payAmount);
		etRemarkInfo = (EditText) findViewById(R.id.remarkInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The scanner returns its text under "result"; an empty result is ignored and
				// leaves the payee field unchanged.
				String userQRCode = data.getExtras().getString("result");
				if (!TextUtils.isEmpty(userQRCode)) {
					loadUserNameByQRCode(userQRCode);
				}
			}
			break;
		}
	}
	
	/**
	 * 根据二维码qrStr来获取对应的用户账户名
	 * @param qrStr
	 */
	private void loadUserNameByQRCode(final String qrStr){
		new AsyncTask<Void, Void, Void>() {
			
			private Dialog dialog;
			private Map<String, String> map;
			private UserQRCode userQRCode;
			
			@Override
			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("qrCode", qrStr);
				map.put(getString(R.string.URL_URL), getString(R.string.URL_USERNAME_BYQRCODE));
				dialog = DialogUtils.getProgessDialog(PaymentUI.this, "数据解析中...");
				dialog.show();
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getPostJsonHttpsResponse(map);
					if (response != null && response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream inputStream = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						userQRCode = UserQRCodeParser.parser(inputStream, charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if (userQRCode == null) {
					toast("服务器连接失败");
				} else {
					log(userQRCode.toString());
					if ("1".equals(userQRCode.getRs())) {
						// The self-payment check is repeated at scan time, this time with a
						// dialog, so the user's own code never fills the payee field.
						if (loginName.equalsIgnoreCase(userQRCode.getUserName())) {
							new AlertDialog.Builder(PaymentUI.this)
							.setTitle("扫描信息提示").setMessage("您不能给自己付款！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create()
							.show();
						} else {
							etScanQRCode.setText(userQRCode.getUserName());
							// Puts the cursor at the end of the trimmed name that was just set.
							etScanQRCode.setSelection(etScanQRCode.getText().toString().trim().length());
						}
					} else {
						new AlertDialog.Builder(PaymentUI.this)
						.setTitle("扫描信息提示").setMessage("无法识别的二维码账户，请重新扫描")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create()
						.show();
					}
				}
			}
		}.execute((Void)null);
	}

	/**
	 * Toasts from this screen go through ViewTools with the short duration.
	 */
	protected void toast(String string) {
		toast(string, false);
	}

	protected void log(String msg) {
		ViewTools.log(TAG, msg);
	}

	private void toast(String string, boolean isLong) {
		ViewTools.toast(this, string, isLong);
	}
}
