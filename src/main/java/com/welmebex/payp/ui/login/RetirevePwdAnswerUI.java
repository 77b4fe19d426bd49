/*
 * Second step of password retrieval: shows the login name and security question received from the
 * first step and posts the typed answer as step 2. initView both binds the widgets and reads the
 * "retirePwd" and "loginName" extras, so it has to run before initValues, which displays them. On
 * an rs of "1" the user moves to RetireveNewPwdUI with the login name. Otherwise the server's desc
 * is shown as a toast and the user stays on this screen to try again.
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
 * 找回密码之填写密码提示问题答案
 */
public class RetirevePwdAnswerUI extends BaseActivity {

	private static final String TAG = RetirevePwdAnswerUI.class.getName()
			.toUpperCase();
	private TextView tvTitle;
	private Button btnNextStep;
	private TextView tvUserName;
	private TextView tvQuestion;
	private EditText etAnswer;

	/**
	 * Reply from step one, read from the intent; its question text is displayed here.
	 */
	private RetirePwd retirePwd;

	private String loginName;
	/**
	 * Trimmed answer captured when the button is pressed and sent by onPreExecute.
	 */
	private String answer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_login_repwdans);
		initView();
		setViewEvent();
		initValues();
	}

	private void initValues() {
		tvTitle.setText(getString(R.string.retirevePwd));
		tvUserName.setText(loginName);
		tvQuestion.setText(retirePwd.getQuestion());

	}

	private void setViewEvent() {

		etAnswer.addTextChangedListener(new TextWatcher() {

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
				// Whitespace-only answers count as empty and keep the button disabled.
				if (TextUtils.isEmpty(etAnswer.getText().toString().trim())) {
					btnNextStep.setEnabled(false);
				} else {
					btnNextStep.setEnabled(true);
				}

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

		answer = etAnswer.getText().toString().trim();

		new AsyncTask<Void, Void, Void>() {

			private Map<String, String> map;
			private Dialog dialog;
			// Kept apart from the activity's retirePwd so the step-one question stays as it is. A
			// null value after the task means there was no usable reply.
			private RetirePwd retirePwdResult;

			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("loginName", loginName);
				map.put("step", "2");
				map.put("answer", answer);
				// Uses the same URL_RESET_PWD2 endpoint as the new-password screen, with step set
				// to 2 here and to 3 there.
				map.put(getString(R.string.URL_URL),
						getString(R.string.URL_RESET_PWD2));
				dialog = DialogUtils.getProgessDialog(RetirevePwdAnswerUI.this,
						"数据请求中...");
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils
							.getPostJsonHttpsResponse(map);
					// A null response, any status other than 200, or an exception during the post
					// or parse leaves retirePwdResult null.
					if (response != null
							&& response.getStatusLine().getStatusCode() == 200) {

						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						String encoding = EntityUtils
								.getContentCharSet(entity);
						retirePwdResult = RetirevePwdParser.parser(content,
								encoding);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if (retirePwdResult == null) {
					toast("服务器连接失败！");
				} else {
					log(retirePwdResult.toString());
					// This comparison is case-sensitive, unlike the one on the result page, so
					// only exactly "1" proceeds.
					if ("1".equals(retirePwdResult.getRs())) {
						Intent intent = new Intent(RetirevePwdAnswerUI.this,
								RetireveNewPwdUI.class);
						intent.putExtra("loginName", loginName);
						startActivity(intent);

					} else {
						toast(retirePwdResult.getDesc());
					}

				}

			}

		}.execute();

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		etAnswer = (EditText) findViewById(R.id.etAnswer);

		retirePwd = (RetirePwd) getIntent().getSerializableExtra("retirePwd");
		loginName = getIntent().getStringExtra("loginName");

		// The button starts disabled only when the step-one reply is present; the watcher on
		// etAnswer enables it once an answer is typed.
		if (retirePwd != null) {

			btnNextStep.setEnabled(false);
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
