/*
 * Home screen that opens the payment features. On creation it reads the stored account status and,
 * for four known codes, shows a banner with the matching text. It sizes the top image to the
 * screen width, and its click handler maps each button to an activity, or to the help tab.
 */
package com.welmebex.payp.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.op.OrderPayUI;
import com.welmebex.payp.ui.main.payease.PaymentUI;
import com.welmebex.payp.ui.main.payease.RechargeUI;
import com.welmebex.payp.ui.main.payease.RecivableUI;
import com.welmebex.payp.ui.utils.ScanQRUI;
import com.welmebex.payp.utils.ViewUtils;

/**
 *
 * @类名:HomePayEaseUI
 * 
 * @功能描述: 首页 PayEase
 */
public class HomePayEaseUI extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlAccountInfo;
	private ImageView ivMainTop;
	private TextView tvAccountStatus;
	private SharedPreferences sp;
	private int ivWidth;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease);
		initView();
		sp = getSharedPreferences("parase", MODE_PRIVATE);
		initValue();
	}

	private void initValue() {
		// Reads the key "ststus" as written. A missing value gives "", which matches no branch and
		// leaves rlAccountInfo as the layout defines it.
		String  status = sp.getString("ststus", "");
		// Only codes "0", "2", "4" and "9" show the banner, each with its own text.
		if ("0".equalsIgnoreCase(status)) {
			rlAccountInfo.setVisibility(View.VISIBLE);
			tvAccountStatus.setText("审核中...");
		}else if("2".equals(status)){
			rlAccountInfo.setVisibility(View.VISIBLE);
			tvAccountStatus.setText("禁用");
		}else if("4".equals(status)){
			rlAccountInfo.setVisibility(View.VISIBLE);
			tvAccountStatus.setText("审核未通过");
		}else if("9".equals(status)){
			rlAccountInfo.setVisibility(View.VISIBLE);
			tvAccountStatus.setText("密码错误次数超限");
		}
	}
	private void log(String msg) {
		ViewUtils.log(HomePayEaseUI.class.getName(), msg);
	}

	private void initView() {
		findViewById(R.id.btnRecivable).setOnClickListener(this);
		findViewById(R.id.btnPayment).setOnClickListener(this);
		findViewById(R.id.btnRecharge).setOnClickListener(this);
		findViewById(R.id.btnScan).setOnClickListener(this);
		findViewById(R.id.btnOrderPay).setOnClickListener(this);
		findViewById(R.id.btnPayHelp).setOnClickListener(this);
		
		rlAccountInfo = (RelativeLayout) findViewById(R.id.rlAccountInfo);
		tvAccountStatus = (TextView) findViewById(R.id.tvAccountStatus);
		
		ivMainTop = (ImageView) findViewById(R.id.ivMainTop);
		//设置顶部图片大小适合
		ivWidth = getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams layoutParams = ivMainTop.getLayoutParams();
		layoutParams.width = ivWidth;
		// Keeps a 640:295 aspect ratio with integer division: a 1080-pixel width gives
		// 1080*295/640 = 497 pixels of height.
		layoutParams.height = (ivWidth * 295) / 640;
		ivMainTop.setLayoutParams(layoutParams);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRecivable:
			Intent intent_recivable = new Intent(this,RecivableUI.class);
			startActivity(intent_recivable);
			break;
		case R.id.btnPayment:
			Intent intent_payment = new Intent(this,PaymentUI.class);
			startActivity(intent_payment);
			break;
		case R.id.btnRecharge:
			Intent intent_recharge = new Intent(this,RechargeUI.class);
			startActivity(intent_recharge);
			break;
		case R.id.btnScan:
			Intent scanIntent = new Intent(this, ScanQRUI.class);
			// CLEAR_TOP means that if a ScanQRUI is already in the task, the activities above it
			// are finished and it is reused.
			scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			scanIntent.putExtra("type", "scan");
			startActivity(scanIntent);
			break;
		case R.id.btnOrderPay:
			Intent intent_orderpay = new Intent(this,OrderPayUI.class);
			startActivity(intent_orderpay);
			break;
		case R.id.btnPayHelp:
			// Starts no activity; it checks HomeTabsUI's static rbHelp instead, so that field must
			// already be assigned or this click throws.
			HomeTabsUI.rbHelp.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As on the bill screen, the superclass is not called and every key is reported as
		// unhandled.
		return false;
	}
}
