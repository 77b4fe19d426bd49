/*
 * Home screen shown before sign-in. It scales the top banner to the screen width and wires the
 * buttons: each of the five function buttons selects the login tab and the help button selects the
 * help tab. It does this by checking radio buttons held in static fields of LoginTabsUI, so those
 * fields must be set before any tap.
 */
package com.welmebex.payp.ui.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.utils.ViewTools;

/**
 * App首页
 */
public class LoginMainUI extends BaseActivity {

	private static final String TAG = LoginMainUI.class.getName().toUpperCase();

	private ImageView ivMainTop;
	private int ivWidth;
	private int ivHigh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_main);
		ivMainTop = (ImageView) this.findViewById(R.id.ivMainTop);
		// Screen width in pixels, used for both the banner's width and its height.
		ivWidth = getWindowManager().getDefaultDisplay().getWidth();
		// 顶部图片按 640x295 的比例铺满屏幕宽度
		ViewGroup.LayoutParams params = ivMainTop.getLayoutParams();
		params.width = ivWidth;
		// The multiplication happens before the division so the integer math loses only the
		// remainder; a 720-pixel screen gives 720 * 295 / 640 = 331.
		params.height = ivWidth * 295 / 640;
		ivMainTop.setLayoutParams(params);
		initView();
	}

	private void initView() {
		// All five function buttons go through login, so each one leads to the same tab.
		this.findViewById(R.id.btnRecivable).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						login(v);
					}
				});
		this.findViewById(R.id.btnPayment).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						login(v);
					}
				});
		this.findViewById(R.id.btnRecharge).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						login(v);
					}
				});
		this.findViewById(R.id.btnScan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						login(v);
					}
				});
		this.findViewById(R.id.btnOrderPay).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						login(v);
					}
				});
		this.findViewById(R.id.btnPayHelp).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Help gets its own tab; checking rbHelp has no effect on the login radio.
						LoginTabsUI.rbHelp.setChecked(true);
					}
				});
	}

	/**
	 * Shared by all five function buttons and ignores which view was tapped; what appears next
	 * depends on how LoginTabsUI reacts to the checked change.
	 */
	public void login(View view) {
		LoginTabsUI.rbLogin.setChecked(true);
	}

	/**
	 * Because super is not called, Activity's default key handling, such as Back closing this
	 * screen, is skipped, and returning false marks the event as not consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按键不做处理
		return false;
	}

	/**
	 * Short toast by default; the private overload forwards the length flag to ViewTools.
	 */
	protected void toast(String msg) {
		this.toast(msg, false);
	}

	protected void log(String msg) {
		ViewTools.log(TAG, msg);
	}

	private void toast(String msg, boolean isLong) {
		ViewTools.toast(this, msg, isLong);
	}
}
