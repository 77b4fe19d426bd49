/*
 * A confirmation screen for QR-code payment that holds no data and makes no request. It sets the
 * title and the confirm button text. The confirm button opens ScanPayResultUI and the cancel
 * button opens HomeTabsUI.
 */
package com.welmebex.payp.ui.main.sc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.HomeTabsUI;

/**
 * 确认扫码支付信息
 * 
 * 
 */
public class ScanConfirmUI extends BaseActivity {
	private Button btnNextStep;
	private TextView tvTitle;
	private Button btnCancel;
	private ImageView ivOrderStatus;
	private TextView tvOrderStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease_scconf);
		initView();
		setViewEvent();
		// Runs after initView, so that tvTitle and btnNextStep are already bound.
		initValues();
	}

	private void initValues() {
		tvTitle.setText(this.getString(R.string.qrCode));
		btnNextStep.setText(getString(R.string.sure));
	}

	/**
	 * 设置界面事件处理
	 */
	private void setViewEvent() {
		btnNextStep.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are attached. ScanPayResultUI shows a fixed success status that does
				// not depend on this screen.
				Intent intent = new Intent(ScanConfirmUI.this, ScanPayResultUI.class);
				ScanConfirmUI.this.startActivity(intent);
			}
		});
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanConfirmUI.this, HomeTabsUI.class);
				ScanConfirmUI.this.startActivity(intent);
			}
		});
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		// Only the title and the two buttons are looked up, because these are the only views this
		// screen uses.
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		btnNextStep = (Button) this.findViewById(R.id.btnNextStep);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);

	}
}
