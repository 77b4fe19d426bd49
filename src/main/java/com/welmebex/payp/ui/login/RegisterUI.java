/*
 * The first registration screen collects the login name, both passwords with confirmations, the
 * security question and answer, email, mobile, nickname and an optional password expiry date. The
 * Next button is enabled only while all ten text fields are non-blank. Clicking it runs the
 * validation checks in order before submitParam packs the values into a RegistInfo and starts
 * RegisterStep2UI with it under "regInfo".
 */
package com.welmebex.payp.ui.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.RegistInfo;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.utils.KeyUtils;
import com.welmebex.payp.utils.ViewTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 注册页面
 * 
 */
public class RegisterUI extends BaseActivity {
	private static final String TAG = RegisterUI.class.getName().toUpperCase();

	private Button btnNextStep;
	private TextView tvTitle;
	private EditText etUserName;
	private EditText etPwd;
	private EditText etRePwd;
	private EditText etPayPwd;
	private EditText etRePayPwd;
	private EditText etQuestion;
	private EditText etAnswer;
	private EditText etEmail;
	private EditText etPhoneNo;

	private EditText etNickName;
	private TextView tvPassExpiration;
	private TextView tvGelCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_register);
		initView();
		setViewEvent();
		initValues();
	}

	private void setViewEvent() {
		// tvPassExpiration is not in this list, so the expiry date is optional for enabling the
		// button.
		EditText[] editTexts = new EditText[] { etUserName, etNickName, etPwd,
				etRePwd, etPayPwd, etRePayPwd, etQuestion, etAnswer, etEmail,
				etPhoneNo };
		EditTextNotNullListener notNullListener = new EditTextNotNullListener(
				btnNextStep, editTexts);
		for (int i = 0; i < editTexts.length; i++) {
			editTexts[i].addTextChangedListener(notNullListener);
		}

		tvPassExpiration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				new DatePickerDialog(RegisterUI.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// The month is zero-padded with one added and the day is zero-padded,
						// giving "yyyy-MM-dd" text that the SimpleDateFormat in the Next handler
						// can parse back.
						String m = null;
						if (monthOfYear + 1 < 10) {
							m = "0" + (monthOfYear + 1);
						} else {
							m = (monthOfYear + 1) + "";
						}
						String d = null;
						if (dayOfMonth < 10) {
							d = "0" + (dayOfMonth);
						} else {
							d = (dayOfMonth) + "";
						}

						tvPassExpiration.setText(year + "-" + m + "-" + d);

					}
				}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

		btnNextStep.setEnabled(false);
		btnNextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows a toast and stops: login
				// passwords match, pay passwords match, expiry not in the past, email valid,
				// mobile valid.
				if (!etPwd.getText().toString().trim()
						.equals(etRePwd.getText().toString().trim())) {
					toast("登录密码不一致");
				} else if (!etPayPwd.getText().toString().trim()
						.equals(etRePayPwd.getText().toString().trim())) {
					toast("支付密码不一致");
				} else {
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd");
					try {
						// The parsed date is midnight of the chosen day and is compared with the
						// current moment, so picking today's date counts as before now and is
						// rejected; a parse failure is only printed and validation continues.
						if (!TextUtils.isEmpty(tvPassExpiration.getText()
								.toString().trim())) {
							Date passExpiration = simpleDateFormat
									.parse(tvPassExpiration.getText().toString()
											.trim());
							Date currDate = new Date();
							if (passExpiration.before(currDate)) {
								toast("请检查密码有效期的合法性！");
								return;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (!KeyUtils.isEmail(etEmail.getText().toString().trim())) {
						toast("Email 地址不合法！");
					} else if (!KeyUtils.isMobileNum(etPhoneNo.getText()
							.toString().trim())) {
						toast("手机号码不合法！");
					} else {
						submitParam();
					}
				}
			}
		});
		// Only checks that a phone number is entered before calling sendPhoneCode.
		tvGelCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etPhoneNo.getText().toString().trim())) {
					toast("请输入手机号码");
				} else {
					sendPhoneCode();
				}
			}
		});
	}

	protected void sendPhoneCode() {
	}

	/**
	 * 提交填写的注册信息到下一个界面
	 */
	protected void submitParam() {
		// Values are trimmed but not validated again here; the click handler has already checked
		// them.
		Intent intent = new Intent(this, RegisterStep2UI.class);
		RegistInfo regInfo = new RegistInfo();
		regInfo.setLoginName(etUserName.getText().toString().trim());
		regInfo.setPayPsw(etPayPwd.getText().toString().trim());
		regInfo.setLoginPsw(etPwd.getText().toString().trim());
		regInfo.setQuestion(etQuestion.getText().toString().trim());
		regInfo.setResult(etAnswer.getText().toString().trim());
		regInfo.setEmail(etEmail.getText().toString().trim());
		regInfo.setMobile(etPhoneNo.getText().toString().trim());
		regInfo.setNickName(etNickName.getText().toString().trim());
		regInfo.setPassExpiration(tvPassExpiration.getText().toString().trim());
		// RegisterStep2UI reads this back with getSerializableExtra under the same "regInfo" key,
		// so the keys must stay in sync.
		intent.putExtra("regInfo", regInfo);
		startActivity(intent);
	}

	private class EditTextNotNullListener implements TextWatcher {
		private EditText[] params;
		private Button button;
		/**
		 * Here the flag is private to the listener, because no checkbox shares it, unlike the
		 * second step.
		 */
		private boolean flag = false;

		public EditTextNotNullListener(Button button, EditText... params) {
			this.params = params;
			this.button = button;
		}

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
			// Stops at the first field that is blank after trimming; the button is enabled only
			// when all ten fields have text.
			for (int i = 0; i < params.length; i++) {
				if (TextUtils.isEmpty(params[i].getText().toString().trim())) {
					flag = false;
					break;
				} else {
					flag = true;
				}
			}
			if (flag) {
				button.setEnabled(true);
			} else {
				button.setEnabled(false);
			}

		}
	}

	private void initValues() {
		tvTitle.setText(getString(R.string.personRegister));
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etRePwd = (EditText) findViewById(R.id.etRePwd);
		etPayPwd = (EditText) findViewById(R.id.etPayPwd);
		etRePayPwd = (EditText) findViewById(R.id.etRePayPwd);
		etQuestion = (EditText) findViewById(R.id.etQuestion);
		etAnswer = (EditText) findViewById(R.id.etAnswer);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		etNickName = (EditText) findViewById(R.id.etNickName);
		tvPassExpiration = (TextView) findViewById(R.id.tvPassExpiration);
		tvGelCode = (TextView) findViewById(R.id.tvGelCode);
	}

	protected void toast(String message) {
		toast(message, false);
	}

	protected void log(String message) {
		ViewTools.log(TAG, message);
	}

	private void toast(String message, boolean isLong) {
		ViewTools.toast(this, message, isLong);
	}
}
