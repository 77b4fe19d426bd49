/*
 * Takes a counterpart account name and an amount for a receive transaction, checks the name with
 * the server, and on success opens a confirmation screen with all the details. The name can be
 * supplied in three ways. It can come as a "scanUserName" extra, which also locks the field. It
 * can be typed. Or it can come from a scanned QR string returned by the scan screen, which
 * loadUserNameByQRCode resolves on the server. The logged-in name, id and balance are read from
 * the "parase" preferences, and checkUser uses that name to refuse self-transactions. The
 * next-step button is enabled only while both the name and amount fields hold non-blank text.
 */
package com.welmebex.payp.ui.main.payease;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import com.welmebex.payp.domain.UserInfoByName;
import com.welmebex.payp.domain.UserQRCode;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.re.RecivableConfirmUI;
import com.welmebex.payp.ui.utils.ScanQRUI;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.Formater;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.UserInfoByNameParser;
import com.welmebex.payp.xmlparser.UserQRCodeParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class RecivableUI extends BaseActivity {

	private TextView tvTitle;
	private ImageView ivScan;
	private EditText etScanQRCode;
	private EditText etAmount;
	private EditText etRemarkInfo;
	private Button btnNextStep;
	private TextView tvAvailableBalance;
	private TextView tvUserName;
	/**
	 * Passed to startActivityForResult and matched in onActivityResult; no other request code is
	 * handled there.
	 */
	private static final int SCANNING_REQUEST_CODE = 1;
	private SharedPreferences sp;
	private String loginName;
	private String loginId;
	/**
	 * Holds the raw amount text at first, then the two-decimal string that checkUser forwards.
	 */
	private String payAmount;
	private String payName;
	private String scanUserName;
	private String remarkInfo;
	/**
	 * Upper-cased fully qualified class name, used as the tag by log().
	 */
	private static final String TAG = RecivableUI.class.getName()
			.toUpperCase();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease_re);
		initView();
		setViewEvent();
		// sp is assigned after the listeners are attached, which works because no click or scan
		// result can arrive before onCreate returns and initValues reads it next.
		sp = getSharedPreferences("parase", Context.MODE_PRIVATE);
		initValues();
	}

	private void initValues() {
		tvTitle.setText(getString(R.string.receivable));
		loginName = sp.getString("usernames", "");
		loginId = sp.getString("uid", "");
		tvUserName.setText(loginName);
		tvAvailableBalance.setText(sp.getString("fmoney", "") + "元");
		// The TextWatcher attached in setViewEvent decides later whether the button is enabled; it
		// starts disabled because both fields are empty.
		btnNextStep.setEnabled(false);
		scanUserName = getIntent().getStringExtra("scanUserName");
		// The watcher is already attached, so the setText below runs it, but the button stays
		// disabled because the amount is still empty.
		if(!TextUtils.isEmpty(scanUserName)){
			etScanQRCode.setText(scanUserName);
			etScanQRCode.setEnabled(false);
		}
	}

	private void setViewEvent() {
		btnNextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUser();
			}
		});

		ivScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecivableUI.this,
						ScanQRUI.class);
				// With CLEAR_TOP, an existing scan activity in the task is brought forward and the
				// activities above it are cleared instead of a second copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNING_REQUEST_CODE);
			}
		});

		
		etScanQRCode.addTextChangedListener(new EditTextNotNullListener());
		etAmount.addTextChangedListener(new EditTextNotNullListener());
	}

	/**
	 * 验证用户是否存在
	 */
	protected void checkUser() {
		// The remark may be empty, because the watcher only requires the name and the amount.
		payName = etScanQRCode.getText().toString().trim();
		payAmount = etAmount.getText().toString().trim();
		remarkInfo = etRemarkInfo.getText().toString().trim();
		// The comparison ignores case, so "ABC" against a login name of "abc" is refused before
		// any request is sent.
		if(payName.equalsIgnoreCase(loginName)){
			toast("您不能和自己进行交易!");
			return;
		}
		
		// Non-numeric text makes Double.valueOf throw, and an amount not above 0.00 is refused the
		// same way. The user gets an example amount and no request is sent. On success payAmount
		// holds the formatted string that is forwarded later.
		try {
			payAmount = Formater.format2Decimal(Double.valueOf(payAmount));
			// The formatted string is parsed again, so the check applies to the value that will
			// actually be forwarded; "0" and "-3" both end in the catch block.
			if (Double.valueOf(payAmount) <= 0) {
				throw new NumberFormatException(payAmount);
			}
		} catch (Exception e) {
			toast("请输入正确的交易金额，例如:12.56");
			return;
		}
		
		// onPostExecute reads payName, payAmount and remarkInfo from the activity fields. The
		// extras therefore carry whatever the most recent checkUser call stored.
		new AsyncTask<Void, Void, Void>() {

			// Stays null after a network exception, a null response or a non-200 status, and
			// onPostExecute reports all of these as a connection error.
			private UserInfoByName infoByName;
			private Dialog dialog;
			private Map<String, String> map;

			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("userName", payName);
				// The endpoint travels in the same map as the payload, under the key named by
				// R.string.URL_URL.
				map.put(getString(R.string.URL_URL),
						getString(R.string.URL_USERINFO_BUUSERNAME));
				// onPreExecute runs on the UI thread, so the dialog can be shown here;
				// onPostExecute dismisses it whatever the outcome.
				dialog = DialogUtils.getProgessDialog(RecivableUI.this,
						"数据处理中...");
				dialog.show();
			};

			@Override
			protected Void doInBackground(Void... params) {
				try {

					HttpResponse response = HttpUtils
							.getPostJsonHttpsResponse(map);
					if (response != null
							&& response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						// The charset comes from the entity's Content-Type and is null when none
						// is declared; it is passed to the parser as is.
						String charSet = EntityUtils.getContentCharSet(entity);
						infoByName = UserInfoByNameParser.parser(is, charSet);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {

				DialogUtils.dismiss(dialog);

				if (infoByName == null) {
					toast("服务器连接异常");
				} else {
					log(infoByName.toString());
					// Only an rs of "1" continues to the confirmation screen; any other value
					// shows the server's desc text.
					if ("1".equals(infoByName.getRs())) {
						Intent intent = new Intent(RecivableUI.this,
								RecivableConfirmUI.class);
						// reName is the real name returned by the server; the other extras come
						// from this activity's fields.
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
			};
		}.execute((Void)null);

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivScan = (ImageView) findViewById(R.id.ivScan);
		etScanQRCode = (EditText) findViewById(R.id.etScanQRCode);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		tvAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		etAmount = (EditText) findViewById(R.id.etAmount);
		etRemarkInfo = (EditText) findViewById(R.id.etRemarkInfo);
	}

	/**
	 * Sends the scanned string to the server. If it maps to another account, that name is written
	 * into the name field, and the text watcher then re-evaluates the button. A match with the
	 * logged-in account or an unrecognised code produces a dialog instead.
	 */
	private void loadUserNameByQRCode(final String qrStr) {

		new AsyncTask<Void, Void, Void>() {

			private Map<String, String> map;
			private Dialog dialog;
			private UserQRCode userQRCode;

			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("qrCode", qrStr);
				map.put(getString(R.string.URL_URL),
						getString(R.string.URL_USERNAME_BYQRCODE));
				dialog = DialogUtils.getProgessDialog(RecivableUI.this,
						"数据解析中...");
				dialog.show();
			};

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils
							.getPostJsonHttpsResponse(map);

					if (response != null
							&& response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						String charset = EntityUtils.getContentCharSet(entity);
						userQRCode = UserQRCodeParser.parser(is, charset);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);

				if (userQRCode == null) {
					toast("服务器连接失败");
				} else {
					log(userQRCode.toString());
					if ("1".equals(userQRCode.getRs())) {
						// A null user name from the server makes this comparison false, so it
						// falls through to filling the field.
						if (loginName.equalsIgnoreCase(userQRCode.getUserName())) {
							new AlertDialog.Builder(RecivableUI.this)
									.setTitle("扫描信息提示")
									.setMessage("您不能向自己收款！")
									.setPositiveButton(
											"确定",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create().show();
						} else {
							etScanQRCode
									.setText(userQRCode.getUserName());
							// Puts the cursor after the trimmed name so the user can keep editing
							// from the end.
							etScanQRCode.setSelection(etScanQRCode.getText()
									.toString().trim().length());
						}
					} else {
						new AlertDialog.Builder(RecivableUI.this)
								.setTitle("扫描信息提示")
								.setMessage("无法识别的二维码账户，请重新扫描")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					}
				}
			};
		}.execute((Void)null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNING_REQUEST_CODE:
			// Cancelled scans and a blank "result" extra are ignored, so no lookup is started.
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				if (!TextUtils.isEmpty(result)) {
					loadUserNameByQRCode(result);
				}
			}
			break;
		}
	}
	
	/**
	 * Shows a short toast; the private overload below passes the length flag to ViewTools.
	 */
	protected void toast(String message) {
		toast(message, false);
	}
	protected void log(String msg){
		ViewTools.log(TAG, msg);
	}
	
	private void toast(String message, boolean isLong) {
		ViewTools.toast(this, message, isLong);
	}

	 /**
	  * Each field gets its own instance, but afterTextChanged checks both fields, so the button
	  * state is correct whatever the order of editing.
	  */
	 private class EditTextNotNullListener implements TextWatcher{

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty: name "abc" with amount "   " keeps the
				// button disabled.
				if(!TextUtils.isEmpty(etScanQRCode.getText().toString().trim())&&!TextUtils.isEmpty(etAmount.getText().toString().trim())){
					btnNextStep.setEnabled(true);
				}else{
					btnNextStep.setEnabled(false);
				}
				
			}
		 
	 }
}
