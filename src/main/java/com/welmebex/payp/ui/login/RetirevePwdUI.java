/*
 * First step of password retrieval: checks an image verification code drawn by VerifyCode, then
 * posts the login name as step 1. On success it passes the reply, with its security question, to
 * RetirevePwdAnswerUI. The code behind the image is kept in verifyCode and re-read whenever the
 * refresh text is tapped. Next stays disabled until both the user name and the verification code
 * contain non-blank text, and pressing it compares the code first, so a mismatch never starts the
 * request. The AsyncTask builds the map and shows the progress dialog on the UI thread, posts and
 * parses on a worker thread, and navigates or toasts back on the UI thread.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.RetirePwd;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.utils.VerifyCode;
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
 * 找回密码第一步
 */
public class RetirevePwdUI extends BaseActivity {

	private static final String TAG = RetirevePwdUI.class.getName()
			.toUpperCase();
	private VerifyCode code;
	private TextView tvTitle;
	private TextView tvIvChange;
	private Button btnNextStep;
	private EditText etUserName;
	private EditText etVerifyCode;
	private ImageView ivVerifyCode;

	/**
	 * Text of the current image; submitParam compares the user's input against it.
	 */
	private String verifyCode;

	private String loginName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_login_repwd);
		initView();
		setViewEvent();
		initValues();
	}

	private void initValues() {
		tvTitle.setText(getString(R.string.retirevePwd));
		code = new VerifyCode();
		// The bitmap is created before getCode is read, the same order the refresh handler uses.
		ivVerifyCode.setImageBitmap(VerifyCode.getInstance().createBitmap());
		verifyCode = VerifyCode.getInstance().getCode();
		log(verifyCode);
		btnNextStep.setEnabled(false);
	}

	private void setViewEvent() {

		etUserName.addTextChangedListener(new EditTextNotNullListener());
		etVerifyCode.addTextChangedListener(new EditTextNotNullListener());

		// Tapping the refresh text redraws the image and re-reads verifyCode, which submitParam
		// then checks against.
		tvIvChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivVerifyCode.setImageBitmap(VerifyCode.getInstance()
						.createBitmap());
				verifyCode = VerifyCode.getInstance().getCode();
				log(verifyCode);

			}
		});

		btnNextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitParam();
			}
		});

	}

	protected void submitParam() {

		// The comparison ignores case and surrounding spaces: if verifyCode is "aB3d", the input "
		// ab3D " passes. The user name is read only after the code matches.
		if (!verifyCode.equalsIgnoreCase(etVerifyCode.getText().toString()
				.trim())) {
			toast("验证码错误");
		} else {
			loginName = etUserName.getText().toString().trim();
			new AsyncTask<Void, Void, Void>() {

				private Dialog dialog;
				private RetirePwd retirePwd;
				private Map<String, String> map;

				protected void onPreExecute() {
					super.onPreExecute();
					map = new HashMap<String, String>();
					map.put("loginName", loginName);
					map.put("step", "1");
					map.put(getString(R.string.URL_URL),
							getString(R.string.URL_RESET_PWD1));
					dialog = DialogUtils.getProgessDialog(RetirevePwdUI.this,
							"数据请求中...");
					dialog.show();

				}

				@Override
				protected Void doInBackground(Void... params) {
					try {

						HttpResponse response = HttpUtils
								.getPostJsonHttpsResponse(map);
						// A null response, a status other than 200 or any exception leaves
						// retirePwd null, and that is reported as a connection failure.
						if (response != null
								&& response.getStatusLine().getStatusCode() == 200) {

							HttpEntity entity = response.getEntity();
							InputStream content = entity.getContent();
							String encoding = EntityUtils
									.getContentCharSet(entity);
							retirePwd = RetirevePwdParser.parser(content,
									encoding);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					DialogUtils.dismiss(dialog);
					if (retirePwd == null) {
						toast("服务器连接失败！");
					} else {
						log(retirePwd.toString());
						// Only an rs of exactly "1" continues. The reply, which holds the
						// question, and the login name both go to the next screen under the keys
						// that RetirevePwdAnswerUI reads.
						if ("1".equals(retirePwd.getRs())) {
							Intent intent = new Intent(RetirevePwdUI.this,
									RetirevePwdAnswerUI.class);
							intent.putExtra("retirePwd", retirePwd);
							intent.putExtra("loginName", loginName);
							startActivity(intent);

						} else {
							toast(retirePwd.getDesc());
						}

					}

				}
			}.execute();
		}
	}

	private void initView() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvIvChange = (TextView) findViewById(R.id.tvIvChange);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etVerifyCode = (EditText) findViewById(R.id.etVerifyCode);
		ivVerifyCode = (ImageView) findViewById(R.id.ivVerifyCode);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);

	}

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
			// Both fields are re-checked on any edit to either, and whitespace-only text counts as
			// empty, so a name of "  " keeps Next disabled.
			if (TextUtils.isEmpty(etUserName.getText().toString().trim())
					|| TextUtils.isEmpty(etVerifyCode.getText().toString()
							.trim())) {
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
