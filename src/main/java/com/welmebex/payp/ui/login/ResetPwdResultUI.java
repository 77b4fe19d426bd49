/*
 * Shows the outcome of a password reset that arrives in the "retirePwd" intent extra, choosing a
 * success or failure message and icon from its result code, and sends the user on to LoginTabsUI
 * when the button is pressed. onCreate binds the views first, then attaches the click handler,
 * then fills in the values, because the last two steps use the fields that initView sets.
 */
package com.welmebex.payp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.RetirePwd;
import com.welmebex.payp.ui.BaseActivity;

/**
 * 重置密码结果页面
 */
public class ResetPwdResultUI extends BaseActivity {

	private TextView tvTitle;
	private TextView tvOrderStatus;
	private ImageView ivOrderStatus;
	private Button btnNextStep;

	private RetirePwd retirePwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		initView();
		setViewEvent();
		initValues();

	}

	private void initValues() {
		retirePwd = (RetirePwd) getIntent().getSerializableExtra("retirePwd");

		// If the extra is missing, the layout keeps its default texts and images.
		if (retirePwd != null) {
			// Only an rs of "1", in any case, counts as success; any other value, including null,
			// shows the failure text followed by the server's desc.
			if ("1".equalsIgnoreCase(retirePwd.getRs())) {
				tvOrderStatus.setText(getString(R.string.resetPwdSuccess));
				ivOrderStatus.setBackgroundResource(R.drawable.success);
			} else {
				tvOrderStatus.setText(getString(R.string.resetPwdFailed) + ": "
						+ retirePwd.getDesc());
				ivOrderStatus.setBackgroundResource(R.drawable.failure);
			}
			tvTitle.setText(getString(R.string.retirevePwd));
			btnNextStep.setText(getString(R.string.sure));
		}
	}

	private void setViewEvent() {
		btnNextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ResetPwdResultUI.this,
						LoginTabsUI.class);
				intent.putExtra("info", "login");
				startActivity(intent);

			}
		});

	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
		ivOrderStatus = (ImageView) findViewById(R.id.ivOrderStatus);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);

	}

}
