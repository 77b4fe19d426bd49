/*
 * Shows the user's name, available balance and frozen amount from the "parase" preferences, and
 * takes a recharge amount that it passes on to RechargeConfirmUI. The next-step view is enabled
 * only while the trimmed amount is non-empty. Its click formats the amount with
 * Formater.format2Decimal and stops with a toast if the text is not a number. No server call or
 * balance check happens here: the formatted amount, the login name and the user id are simply put
 * into the intent.
 */
package com.welmebex.payp.ui.main.payease;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.rc.RechargeConfirmUI;
import com.welmebex.payp.utils.Formater;
import com.welmebex.payp.utils.ViewTools;

/**
 * 充值界面
 * 
 */
public class RechargeUI extends BaseActivity {

	private TextView btnNextStep;
	private TextView tvUserName;
	private TextView tvAvailableBalance;
	private TextView tvFrozenAmount;
	private EditText etAmount;
	private TextView tvTitle;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease_rc);
		initView();
		sp = getSharedPreferences("parase", MODE_PRIVATE);
		setViewEvent();
		// initValues runs after the preferences are opened, because it reads the displayed values
		// from them.
		initValues();
	}

	/**
	 * 初始化值
	 */
	private void initValues() {
		// The button starts disabled and is enabled by the watcher below once the amount has
		// non-blank text.
		btnNextStep.setEnabled(false);
		tvUserName.setText(sp.getString("usernames", ""));
		tvAvailableBalance.setText(sp.getString("mleft", "")+"元");
		// "fomoney" holds the frozen amount that PaymentUI's refresh stores from the server's
		// freeze value.
		tvFrozenAmount.setText(sp.getString("fomoney", "")+"元");
	}

	private void setViewEvent() {
		etAmount.addTextChangedListener(new TextWatcher() {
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
				if (TextUtils.isEmpty(etAmount.getText().toString().trim())) {
					btnNextStep.setEnabled(false);
				} else {
					btnNextStep.setEnabled(true);
				}
			}
		});
		
		// 下一步
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断金额
				String etAmountStr = "";
				try {
					// Double.valueOf throws on non-numeric text, and the catch shows the example
					// format; the string sent on is the formatted one, not the raw input.
					etAmountStr = Formater.format2Decimal(Double.valueOf(etAmount.getText().toString().trim()));
				} catch (Exception e) {
					ViewTools.toast(RechargeUI.this, "请输入正确的交易金额，例如:12.56");
					return;
				}
				
				Intent intent = new Intent(RechargeUI.this, RechargeConfirmUI.class);
				// The name and id are read from the preferences at click time, not cached when the
				// screen opens.
				intent.putExtra("loginName", sp.getString("usernames", ""));
				intent.putExtra("userId", sp.getString("uid", ""));
				intent.putExtra("payAmount", etAmountStr);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(getString(R.string.recharge));
		
		btnNextStep = (TextView) findViewById(R.id.btnNextStep);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvAvailableBalance = (TextView) findViewById(R.id.tvAvailableBalance);
		tvFrozenAmount = (TextView) findViewById(R.id.tvFrozenAmount);
		etAmount = (EditText) findViewById(R.id.etAmount);
	}
}
