/*
 * Final step of password retrieval: collects a new password and its repetition for the login name
 * passed in, posts them as step 3, and hands the parsed reply to ResetPwdResultUI. A shared
 * TextWatcher keeps the next button disabled until both fields hold non-blank text. submitParam
 * copies the inputs into fields, then starts an AsyncTask. The task builds the request map on the
 * UI thread, does the HTTPS post and parsing on a worker thread, and opens the result page or
 * shows a toast back on the UI thread.
 */
package com.welmebex.payp.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.RetirePwd;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.RetirevePwdParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 设置新密码
 */
public class RetireveNewPwdUI extends BaseActivity {

	private static final String TAG = RetireveNewPwdUI.class.getName()
			.toUpperCase();

	private TextView tvTitle;
	private Button btnNextStep;
	private TextView tvUserName;
	private EditText etPwd;
	private EditText etRePwd;

	private String loginName;
	/**
	 * Trimmed values taken when the button is pressed; onPreExecute reads these fields rather than
	 * the widgets.
	 */
	private String newPass;
	private String reNewPass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_login_repwd_new);

		initView();
		setViewEvent();
		initValues();
	}

	private void initValues() {
		loginName = getIntent().getStringExtra("loginName");
		if (loginName != null) {
			tvUserName.setText(loginName);
		}
		tvTitle.setText(getString(R.string.retirevePwd));
		// Disabled until EditTextNotNullListener sees text in both password fields.
		btnNextStep.setEnabled(false);
	}

	private void setViewEvent() {
		etPwd.addTextChangedListener(new EditTextNotNullListener());
		etRePwd.addTextChangedListener(new EditTextNotNullListener());

		btnNextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitParam();
			}
		});

	}

	protected void submitParam() {

		newPass = etPwd.getText().toString().trim();
		reNewPass = etRePwd.getText().toString().trim();

		new AsyncTask<Void, Void, Void>() {

			private Map<String, String> map;
			private Dialog dialog;
			private RetirePwd retirePwd;

			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("loginName", loginName);
				map.put("step", "3");
				map.put("newPass", newPass);
				map.put("reNewPass", reNewPass);
				// The question is sent empty at this step. The endpoint is the same URL_RESET_PWD2
				// that the answer step uses.
				map.put("question", "");
				map.put(getString(R.string.URL_URL),
						getString(R.string.URL_RESET_PWD2));

				dialog = DialogUtils.getProgessDialog(RetireveNewPwdUI.this,
						"数据处理中");
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					HttpResponse response = HttpUtils
							.getPostJsonHttpsResponse(map);
					// retirePwd stays null on a null response, a non-200 status or any exception,
					// and onPostExecute reports that as a connection failure.
					if (response != null
							&& response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						String encoding = EntityUtils
								.getContentCharSet(entity);
						retirePwd = RetirevePwdParser.parser(content, encoding);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);

				// Any parsed reply, success or not, goes to ResetPwdResultUI, which decides from
				// rs which message to show.
				if (retirePwd == null) {
					toast("服务器连接失败!");
				} else {

					log(retirePwd.toString());
					Intent intent = new Intent(RetireveNewPwdUI.this,
							ResetPwdResultUI.class);
					intent.putExtra("retirePwd", retirePwd);
					startActivity(intent);

				}
			};

		}.execute();

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etRePwd = (EditText) findViewById(R.id.etRePwd);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
	}

	/**
	 * One class serves both fields because afterTextChanged ignores its argument and reads both
	 * widgets.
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
			// Both fields are checked on every change to either, and trimming makes
			// whitespace-only text count as empty: "abc" together with "  " keeps the button
			// disabled.
			if (TextUtils.isEmpty(etPwd.getText().toString().trim())
					|| TextUtils.isEmpty(etRePwd.getText().toString().trim())) {
				btnNextStep.setEnabled(false);
			} else {
				btnNextStep.setEnabled(true);
			}

		}
	}

	protected void toast(String info) {
		toast(info, false);

	}

	protected void log(String msg) {
		ViewTools.log(TAG, msg);

	}

	private void toast(String info, boolean isLong) {
		ViewTools.toast(this, info, isLong);

	}

}
