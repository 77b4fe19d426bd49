/*
 * Resolves a QR string, received as the "result" extra, to an account name through the server and
 * shows that name. The user can then go on to the payment or receive screen, which gets the name
 * as the "scanUserName" extra. The lookup starts from initValues during onCreate and runs
 * asynchronously. The buttons are active meanwhile, and until a lookup succeeds scanUserName is
 * null, so the receive screen leaves its name field editable. A code that matches the logged-in
 * account shows a dialog that closes this screen. An unrecognised code shows a dialog but leaves
 * the screen open.
 */
package com.welmebex.payp.ui.main.payease;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.UserQRCode;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.UserQRCodeParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ScanUI extends BaseActivity {

	private Button btnPayment;
	private Button btnRecivable;
	private String result;
	private TextView tvTitle;
	private SharedPreferences sp;
	private TextView tvUserName;
	
	/**
	 * Set only when the lookup returns a different account; both button handlers read it when
	 * clicked.
	 */
	protected String scanUserName;

	private static final String TAG = ScanUI.class.getName().toUpperCase();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease_sc);
		initView();
		setViewEvent();
		// Must be assigned before initValues starts the lookup, because onPostExecute reads the
		// login name from these preferences.
		sp = getSharedPreferences("parase", Context.MODE_PRIVATE);
		initValues();
	}

	private void initValues() {
		tvTitle.setText(getString(R.string.qrCode));
		btnPayment.setText(getString(R.string.payment));
		btnRecivable.setText(getString(R.string.receivable));
		// Null when the extra is absent; it is put into the request map unchanged.
		result = getIntent().getStringExtra("result");
		loadUserNameByQRCode(result);

	}

	private void setViewEvent() {
		btnPayment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanUI.this, PaymentUI.class);
				// This extra key is the one PaymentUI and RecivableUI read to prefill the
				// counterpart.
				intent.putExtra("scanUserName", scanUserName);
				startActivity(intent);
			}
		});

		btnRecivable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanUI.this, RecivableUI.class);
				intent.putExtra("scanUserName", scanUserName);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		btnPayment = (Button) findViewById(R.id.btnPayment);
		btnRecivable = (Button) findViewById(R.id.btnRecivable);
	}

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
				// Shown on the UI thread in onPreExecute and dismissed in onPostExecute after
				// success or failure.
				dialog = DialogUtils.getProgessDialog(ScanUI.this, "数据解析中...");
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
					// Only an rs of "1" counts as a recognised account; any other value leads to
					// the rescan dialog.
					if ("1".equals(userQRCode.getRs())) {
						// The login name is read from preferences at this point and compared
						// ignoring case.
						if (sp.getString("usernames", "").equalsIgnoreCase(
								userQRCode.getUserName())) {
							new AlertDialog.Builder(ScanUI.this)
									.setTitle("扫描信息提示")
									.setMessage("您不能和自己进行交易！")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											// Closing the screen here stops a self-transaction
											// from being started from this scan.
											ScanUI.this.finish();
										}
									}).create().show();
						} else {
							// The name is stored for the button handlers and shown on screen.
							scanUserName = userQRCode.getUserName();
							tvUserName.setText(scanUserName);
						}
					} else {
						new AlertDialog.Builder(ScanUI.this)
								.setTitle("扫描信息提示")
								.setMessage("无法识别的二维码账户，请重新扫描")
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Unlike the self-scan dialog, this one only
												// dismisses itself and leaves the screen open for
												// another attempt.
												dialog.dismiss();
											}
										}).create().show();
					}
				}
			};
		}.execute((Void)null);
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
}
