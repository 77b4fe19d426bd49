// Stand-in for com.unionpay.UPPayAssistEx, the entry of the UnionPay payment plugin SDK (a billing
// service, not available here): it only starts the installed plugin and never reports a payment itself.
package com.unionpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class UPPayAssistEx {

	// 银联支付插件的包名
	private static final String PLUGIN_PACKAGE = "com.unionpay.uppay";
	private static final String PLUGIN_ACTIVITY = "com.unionpay.uppay.PayActivity";

	private static final int PLUGIN_VALID = 0;
	private static final int PLUGIN_NOT_FOUND = -1;

	// 插件以startActivityForResult返回支付结果
	private static final int REQUEST_CODE = 10;

	/**
	 * 启动支付插件
	 * @param activity 接收支付结果(onActivityResult)的界面
	 * @param spId 未使用
	 * @param sysProvider 未使用
	 * @param tn 交易流水号
	 * @param mode 00正式，01测试
	 * @return 0 已启动插件，-1 插件未安装
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		try {
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return PLUGIN_NOT_FOUND;
		}
		Intent intent = new Intent();
		intent.setClassName(PLUGIN_PACKAGE, PLUGIN_ACTIVITY);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			return PLUGIN_NOT_FOUND;
		}
		return PLUGIN_VALID;
	}

	/**
	 * 打开插件的安装页面
	 */
	public static void installUPPayPlugin(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PLUGIN_PACKAGE));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有应用市场
		}
	}

}
