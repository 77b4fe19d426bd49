/*
 * A result screen for QR-code payment. It uses the shared result layout and always shows the
 * payment-success text and icon, reading nothing from its Intent. The confirm button returns to
 * HomeTabsUI.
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
 * 扫码支付结果
 * 
 * 
 */
public class ScanPayResultUI extends BaseActivity {
	private TextView tvTitle;
	private Button btnNextStep;
	private ImageView ivOrderStatus;
	private TextView tvOrderStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		initView();
		setViewEvent();
		// initValues runs last, because it writes into all four views bound by initView.
		initValues();
	}

	private void initValues() {
		tvTitle.setText(this.getString(R.string.qrCode));
		btnNextStep.setText(this.getString(R.string.sure));
		// The status is fixed: it does not depend on any server reply or extra, so this screen
		// always reports success.
		tvOrderStatus.setText(this.getString(R.string.paySuccess));
		ivOrderStatus.setBackgroundResource(R.drawable.success);

	}

	/**
	 * 设置界面事件处理
	 */
	private void setViewEvent() {
		btnNextStep.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScanPayResultUI.this, HomeTabsUI.class);
				ScanPayResultUI.this.startActivity(intent);
			}
		});
	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		btnNextStep = (Button) this.findViewById(R.id.btnNextStep);
		ivOrderStatus = (ImageView) this.findViewById(R.id.ivOrderStatus);
		tvOrderStatus = (TextView) this.findViewById(R.id.tvOrderStatus);
	}

}
