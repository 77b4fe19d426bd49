/*
 * Collects the second-stage registration details, merges them with the first-stage values carried
 * in the "regInfo" extra, and sends everything to the registration endpoint. initValues copies the
 * extra's fields into activity fields. The job, country and ID-type pickers return ids through
 * onActivityResult, while gender and the paper expiration date are set by dialogs. The register
 * button is enabled only while every required field is non-blank and the terms box is checked,
 * tracked through the shared flag field. submitParam reads the inputs, posts them in the
 * background through HttpUtils, then opens RegisterResultUI with the parsed Items or shows a
 * toast.
 */
package com.welmebex.payp.ui.login;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.Items;
import com.welmebex.payp.domain.RegistInfo;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.ItemsParser;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * 注册第二阶段填写的信息
 * 
 */
public class RegisterStep2UI extends BaseActivity {

	/**
	 * loginName through result, together with email, mobile, nickName and passExpiration, are
	 * filled only by initValues from the first screen's RegistInfo; they stay null when the intent
	 * carries no regInfo.
	 */
	private String loginName;
	private String loginPsw;
	private String payPsw;
	private String question;
	private String result;

	/**
	 * Read from the card fields only at submit time; these fields are not required for enabling
	 * the register button.
	 */
	private String cardID_hongyun;
	private String cardPsw_hongyun;

	private TextView tvTitle;
	private Button btnRegisterNow;
	private TextView tvServicesTerms;

	private EditText etUsername;
	private TextView tvJob;
	private TextView tvCountry;
	private TextView tvIdType;
	private EditText etIdNo;
	private TextView tvGender;
	private EditText etAddress;
	private EditText etZip;
	private CheckBox cbHaveRead;
	private TextView tvPaperExpiration;

	private static final String TAG = RegisterStep2UI.class.getName()
			.toUpperCase();

	private EditText etPhone;
	private EditText etHyCardNo;
	private EditText etHyCardPass;

	private String username;
	/**
	 * zhiye, drawingbranch and paperType hold the ids returned by the picker screens, while the
	 * matching TextViews show only the names; sex is "0" or "1" from the gender dialog.
	 */
	protected String zhiye;
	protected String drawingbranch;
	protected String paperType;
	private String paperNumber;
	private String sex;

	private String address;
	private String pcode;
	private String paperExpiration;

	private String phone;
	/**
	 * True only when the last text change found every required field non-blank; written by
	 * EditTextNotNullListener and read by the checkbox listener, so both agree on when the button
	 * may be enabled.
	 */
	private boolean flag = false;
	private RegistInfo regInfo;
	private String email;
	private String mobile;
	private String nickName;
	private String passExpiration;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_register2);
		// Order matters: initView must fill the view fields before setViewEvent attaches listeners
		// to them and initValues sets their text.
		initView();
		setViewEvent();
		initValues();

		ViewTools.log(TAG, "onCreate");
	}

	/**
	 * the view event of all
	 */
	private void setViewEvent() {
		// The required fields; picker-filled TextViews are included because setText in
		// onActivityResult and the dialogs also fires the text watcher and re-runs the check.
		TextView[] textViews = new TextView[] { etUsername, tvPaperExpiration,
				etPhone, tvJob, tvCountry, tvIdType, etIdNo, tvGender,
				etAddress, etZip };
		EditTextNotNullListener notNullListener = new EditTextNotNullListener(
				btnRegisterNow, textViews);
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].addTextChangedListener(notNullListener);
		}
		// Starts disabled because no watcher has run yet, so the fields are not known to be
		// filled.
		btnRegisterNow.setEnabled(false);
		tvJob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterStep2UI.this,
						JobsListUI.class);
				// Request codes 201, 205 and 207 must match the checks in onActivityResult, which
				// also expects a specific result code for each.
				startActivityForResult(intent, 201);
			}
		});

		tvCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterStep2UI.this,
						CountryListUI.class);
				startActivityForResult(intent, 205);
			}
		});

		tvIdType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterStep2UI.this,
						IdTypesListUI.class);
				startActivityForResult(intent, 207);
			}
		});
		tvGender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] genders = new String[] { "男", "女" };
				AlertDialog.Builder builder = new AlertDialog.Builder(
						RegisterStep2UI.this);
				builder.setTitle(getString(R.string.gender));
				// -1 preselects no item; choosing one shows it, maps the first option to sex "0"
				// and the other to "1", and closes the dialog at once.
				builder.setSingleChoiceItems(genders, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								tvGender.setText(genders[which]);
								if ("男".equalsIgnoreCase(genders[which])) {
									sex = "0";
								} else {
									sex = "1";
								}
								dialog.dismiss();
							}
						});
				builder.show();
			}
		});
		cbHaveRead.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking the box enables the button only if flag is already true; flag itself
				// changes only on text edits.
				if (isChecked && flag) {
					btnRegisterNow.setEnabled(true);
				} else {
					btnRegisterNow.setEnabled(false);
				}
			}
		});
		tvServicesTerms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewTools.toast(RegisterStep2UI.this, "打开服条款页面");
			}
		});

		btnRegisterNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitParam();
			}
		});

		tvPaperExpiration.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on today's date.
				Calendar cal = Calendar.getInstance();
				new DatePickerDialog(RegisterStep2UI.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								// monthOfYear is zero-based, so one is added; month and day are
								// zero-padded, e.g. monthOfYear 2 and dayOfMonth 5 give
								// "year-03-05".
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

								tvPaperExpiration.setText(year + "-" + m + "-"
										+ d);

							}
						}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH)).show();
			}
		});

	}

	/**
	 * 提交填写的所有数据
	 */
	protected void submitParam() {
		// All inputs are read here on the UI thread so that the background task never touches
		// views.
		username = etUsername.getText().toString().trim();
		paperNumber = etIdNo.getText().toString().trim();
		address = etAddress.getText().toString().trim();
		pcode = etZip.getText().toString().trim();
		paperExpiration = tvPaperExpiration.getText().toString().trim();
		phone = etPhone.getText().toString().trim();
		cardID_hongyun = etHyCardNo.getText().toString().trim();
		cardPsw_hongyun = etHyCardPass.getText().toString().trim();

		// onPreExecute runs on the UI thread to build the map and show progress, doInBackground
		// performs the request, and onPostExecute dismisses the dialog and navigates.
		new AsyncTask<Void, Void, Void>() {
			private Items items = null;
			private Map<String, String> map;
			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				map = new HashMap<String, String>();
				map.put("loginName", loginName);// String
				map.put("loginPsw", loginPsw);// String

				map.put("payPsw", payPsw);// String
				// Free-text values are URL-encoded as UTF-8 and the rest are put as entered; if
				// encoding throws, the exception is only printed and the later entries in this try
				// block are not added.
				try {
					map.put("question", URLEncoder.encode(question, "UTF8"));// String
					map.put("result", URLEncoder.encode(result, "UTF8"));// String
					map.put("username", URLEncoder.encode(username, "UTF8"));// String
					map.put("address", URLEncoder.encode(address, "UTF8"));// String
					map.put("nickName", URLEncoder.encode(nickName, "UTF8"));// String
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				map.put("email", email);// String
				map.put("zhiye", zhiye);// String
				map.put("drawingbranch", drawingbranch);// String
				map.put("paperType", paperType);// String
				map.put("paperNumber", paperNumber);// String
				map.put("sex", sex);// String
				map.put("mobile", mobile);// String
				map.put("pcode", pcode);// String
				map.put("passExpiration", passExpiration);// String
				map.put("paperExpiration", paperExpiration);// String
				map.put("phone", phone);// String
				map.put("cardID_hongyun", cardID_hongyun);// String
				map.put("cardPsw_hongyun", cardPsw_hongyun);// String
				// The endpoint travels in the same map, under a key taken from a string resource,
				// alongside the form values.
				map.put(getString(R.string.URL_URL),
						getString(R.string.URL_REGISTER));
				// 提交，获取Response,解析出Items、以跳转至注册结果界面
				dialog = DialogUtils.getProgessDialog(RegisterStep2UI.this,
						"数据处理中...");
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils
							.getPostJsonHttpsResponse(map);
					// Only a non-null response with status 200 is parsed; any other status, or any
					// exception, leaves items null.
					if (response != null
							&& response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream inputStream = entity.getContent();
						String charSet = EntityUtils
								.getContentCharSet(entity);
						items = ItemsParser.parser(inputStream, charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				// A null items value covers both a failed connection and a non-200 reply, so both
				// show the same toast.
				if (items == null) {
					toast("服务器连接异常！");
				} else {
					log(items.toString());
					
					Intent intent = new Intent(RegisterStep2UI.this,
							RegisterResultUI.class);
					intent.putExtra("registerRel", items);
					startActivity(intent);
				}
			}
		}.execute((Void)null);
	}

	/**
	 * 输入是否为空的监听器
	 * 
	 */
	private class EditTextNotNullListener implements TextWatcher {
		/**
		 * One instance is shared by all required fields; every change rechecks all of them, not
		 * just the edited one.
		 */
		private TextView[] params;
		private Button button;

		public EditTextNotNullListener(Button button, TextView... params) {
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
			// Stops at the first field that is blank after trimming, with flag false; flag ends
			// true only if every field has text, e.g. an address of only spaces keeps the button
			// off.
			for (int i = 0; i < params.length; i++) {
				if (TextUtils.isEmpty(params[i].getText().toString().trim())) {
					flag = false;
					break;
				} else {
					flag = true;
				}
			}
			// The button also needs the terms checkbox, mirroring the rule in the checkbox
			// listener.
			if (flag && cbHaveRead.isChecked()) {
				button.setEnabled(true);
			} else {
				button.setEnabled(false);
			}

		}
	}

	/**
	 * 初始化所有控件
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnRegisterNow = (Button) findViewById(R.id.btnRegisterNow);
		tvServicesTerms = (TextView) findViewById(R.id.tvServicesTerms);
		etUsername = (EditText) findViewById(R.id.etUsername);
		tvJob = (TextView) findViewById(R.id.tvJob);
		tvCountry = (TextView) findViewById(R.id.tvCountry);
		tvIdType = (TextView) findViewById(R.id.tvIdType);
		etIdNo = (EditText) findViewById(R.id.etIdNo);
		tvGender = (TextView) findViewById(R.id.tvGender);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etZip = (EditText) findViewById(R.id.etZip);
		cbHaveRead = (CheckBox) findViewById(R.id.cbHaveRead);
		tvPaperExpiration = (TextView) findViewById(R.id.tvPaperExpiration);

		etPhone = (EditText) findViewById(R.id.etPhone);
		etHyCardNo = (EditText) findViewById(R.id.etHyCardNo);
		etHyCardPass = (EditText) findViewById(R.id.etHyCardPass);
	}

	/**
	 * 初始化参数
	 */
	private void initValues() {
		tvTitle.setText(getString(R.string.personRegister));
		tvServicesTerms.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		Intent intent = this.getIntent();
		if (intent != null) {
			// Without regInfo the first-stage values stay null and are still put into the map at
			// submit time.
			regInfo = (RegistInfo) intent.getSerializableExtra("regInfo");
			if (regInfo != null) {
				loginName = regInfo.getLoginName();
				loginPsw = regInfo.getLoginPsw();
				payPsw = regInfo.getPayPsw();
				question = regInfo.getQuestion();
				result = regInfo.getResult();
				email = regInfo.getEmail();
				mobile = regInfo.getMobile();
				nickName = regInfo.getNickName();
				passExpiration = regInfo.getPassExpiration();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each picker result is matched by its request code and its own result code; any other
		// result or missing data leaves the field unchanged. The id goes into the submitted field
		// and the name into the TextView.
		if (requestCode == 201 && resultCode == 200 && data != null) {
			String jobsId = data.getStringExtra("jobsId");
			String jobsName = data.getStringExtra("jobsName");
			tvJob.setText(jobsName);
			zhiye = jobsId;
		}
		if (requestCode == 205 && resultCode == 206 && data != null) {
			String countryId = data.getStringExtra("countryId");
			String countryName = data.getStringExtra("countryName");
			tvCountry.setText(countryName);
			drawingbranch = countryId;
		}
		if (requestCode == 207 && resultCode == 208 && data != null) {
			String idTypesId = data.getStringExtra("idTypesId");
			String idTypesName = data.getStringExtra("idTypesName");
			tvIdType.setText(idTypesName);
			paperType = idTypesId;
		}
	}

	/**
	 * Short toast by default; the two-argument overload chooses the duration.
	 */
	protected void toast(String message) {
		toast(message, false);
	}

	protected void log(String message) {
		ViewTools.log(TAG, message);
	}

	private void toast(String message, boolean isLong) {
		ViewTools.toast(this, message, isLong);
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

}
