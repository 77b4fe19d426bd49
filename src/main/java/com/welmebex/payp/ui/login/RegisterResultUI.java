/*
 * Shows the outcome of a registration from the Items object passed as the "registerRel" extra.
 * Result code "1" gives the success text and image, and anything else gives the failure text with
 * the server's description. The next-step button opens LoginTabsUI with info "login", which
 * selects its login tab.
 */
package com.welmebex.payp.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.Items;
import com.welmebex.payp.ui.BaseActivity;

public class RegisterResultUI extends BaseActivity {

	private Button btnNextStep;
	private TextView tvOrderStatus, tvTitle;
	private ImageView ivOrderStatus;
	private Items items;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.result);

		initView();
		setViewEvent();
		initValues();

	}

	private void initValues() {
		tvTitle.setText(getString(R.string.register));

		items = (Items) getIntent().getSerializableExtra("registerRel");
		// Without the extra only the title is set, and the status text and image keep their layout
		// defaults.
		if (null != items) {
			if ("1".equalsIgnoreCase(items.getRs())) {

				tvOrderStatus.setText(getString(R.string.registerSuccess));
				ivOrderStatus.setBackgroundResource(R.drawable.success);
			} else {
				tvOrderStatus.setText(getString(R.string.registerFailed) + ": " + items.getDesc());
				ivOrderStatus.setBackgroundResource(R.drawable.failure);

			}
		}

	}

	private void setViewEvent() {
		btnNextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterResultUI.this, LoginTabsUI.class);
				intent.putExtra("info", "login");
				startActivity(intent);
			}
		});

	}

	private void initView() {

		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvOrderStatus = (TextView) this.findViewById(R.id.tvOrderStatus);
		ivOrderStatus = (ImageView) this.findViewById(R.id.ivOrderStatus);
		btnNextStep = (Button) this.findViewById(R.id.btnNextStep);

	}
}
