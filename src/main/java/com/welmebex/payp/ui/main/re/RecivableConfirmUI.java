/*
 * Shows the receivable details handed over by the previous screen and, when the next-step button
 * is tapped, sends them to the server and passes the reply on to RecivableResultUI. onCreate finds
 * the views, wires the button, then copies the Intent extras into fields that feed both the labels
 * and the request. submitParam runs an AsyncTask. Its onPreExecute builds the JSON request URL on
 * the UI thread and shows a progress dialog. doInBackground performs the GET off the UI thread.
 * onPostExecute closes the dialog and either shows a toast or opens the result screen with the
 * trimmed response text.
 */
package com.welmebex.payp.ui.main.re;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.UserJsonUtil;
import com.welmebex.payp.utils.ViewTools;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 确认收款信息
 * 
 */
public class RecivableConfirmUI extends BaseActivity {
	private static final String TAG = RecivableConfirmUI.class.getName()
			.toUpperCase();
	private TextView tvTitle;
	private Button btnNextStep;
	
	private TextView tvUserName;
	private TextView tvpayeeAccount;
	private TextView tvAmount;
	private TextView tvRemarkInfo;
	
	private String payPwd;
	private String reName;
	private String payName;
	private String payAmount;
	private String promisePwd;
	private String loginName;
	private String loginId;
	private String remarkInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease_reconf);
		initView();
		setViewEvent();
		// Must run after initView, because it writes into the TextViews that initView looks up.
		initValues();
	}

	private void initValues() {
		tvTitle.setText(this.getString(R.string.receivable));
		Intent intent = this.getIntent();
		reName = intent.getStringExtra("reName");
		payName = intent.getStringExtra("payName");
		payAmount = intent.getStringExtra("payAmount");
		loginName = intent.getStringExtra("loginName");
		loginId = intent.getStringExtra("loginId");
		remarkInfo = intent.getStringExtra("remarkInfo");
		
		// The payee label shows reName and the user-name label shows payName.
		tvpayeeAccount.setText(reName);
		tvUserName.setText(payName);
		tvAmount.setText(payAmount + "元");
		tvRemarkInfo.setText(remarkInfo);
		

	}

	/**
	 * 设置界面事件处理
	 */
	private void setViewEvent() {
		btnNextStep.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitParam();
			}
		});
		
	}
	
	protected void submitParam() {
		new AsyncTask<Void, Void, Void>() {
			// These fields carry state between the task's phases. onPreExecute fills map, reqStr
			// and dialog, doInBackground sets resultStr, and onPostExecute reads resultStr and
			// dialog.
			Map<String, String> map;
			 String reqStr;
			 String resultStr; 
			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				map = new HashMap<String, String>();
				JSONObject jo= new JSONObject();
				// The four keys sent are the login id, the payer name, the amount and the remark,
				// all taken from the Intent extras read in initValues.
				jo.accumulate("uid1", loginId);
				jo.accumulate("uname2", payName);
				jo.accumulate("sendmoney", payAmount);
				jo.accumulate("sendinfo", remarkInfo);
		        // The JSON is turned into a string by UserJsonUtil.encryptJsonUser and then
		        // URL-encoded, so that its output can be appended safely to the base URL from
		        // R.string.URL_RECIVABILE.
		        reqStr = getString(R.string.URL_RECIVABILE)
						+ URLEncoder.encode(UserJsonUtil.encryptJsonUser(jo));
				
				// The dialog is created here on the UI thread. onPostExecute dismisses it whatever
				// the outcome, so every path closes it.
				dialog=DialogUtils.getProgessDialog(RecivableConfirmUI.this,"数据处理中...");
				dialog.show();
			}


			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse resp = HttpUtils.getGetResponse(reqStr);
					// Only a non-null response with status 200 sets resultStr. Any other status
					// leaves it null, and onPostExecute treats null as a failed request.
					if (resp != null && resp.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity=resp.getEntity();
						 resultStr = EntityUtils.toString(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				// TextUtils.isEmpty treats both null and "" as a failure. In every other case the
				// result screen is opened.
				if (TextUtils.isEmpty(resultStr)) {
					toast("请求数据异常．");
				}else{
					Intent intent = new Intent(RecivableConfirmUI.this, RecivableResultUI.class);
					intent.putExtra("resultStr", resultStr.trim());
					RecivableConfirmUI.this.startActivity(intent);
				}

			}

		}.execute((Void)null);
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		tvTitle=(TextView)this.findViewById(R.id.tvTitle);
		btnNextStep=(Button)this.findViewById(R.id.btnNextStep);
		tvUserName=(TextView)this.findViewById(R.id.tvUserName);
		tvpayeeAccount=(TextView)this.findViewById(R.id.tvpayeeAccount);
		tvAmount=(TextView)this.findViewById(R.id.tvAmount);
		tvRemarkInfo=(TextView)this.findViewById(R.id.tvRemarkInfo);
	}
	

	/**
	 * Shows a short toast; it passes false for longDuration.
	 */
	protected void toast(String message) {
		toast(message, false);
	}

	protected void log(String message) {
		ViewTools.log(TAG, message);
	}

	private void toast(String message, boolean longDuration) {
		ViewTools.toast(RecivableConfirmUI.this, message, longDuration);

	}
	
}
