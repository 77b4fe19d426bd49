/*
 * Static UI helpers that forward logging, progress dialogs and toasts to ViewTools and dialog
 * dismissal to DialogUtils. All behaviour lives in those classes; this one adds nothing of its
 * own.
 */
package com.welmebex.payp.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.welmebex.payp.ui.views.DialogUtils;

/**
 * 界面工具，与ViewTools相同的功能交给ViewTools处理
 */
public class ViewUtils {

	public static void log(String tag, String msg) {
		ViewTools.log(tag, msg);
	}

	public static ProgressDialog showProgress(Context context, String title, String msg,
			boolean indeterminate, boolean cancelable) {
		return ViewTools.showProgress(context, title, msg, indeterminate, cancelable);
	}

	/**
	 * 关闭对话框
	 */
	public static void dismissDia(Dialog dialog) {
		DialogUtils.dismiss(dialog);
	}

	/**
	 * 提示
	 * @param isLong true长时间显示
	 */
	public static void getMyToast(Context context, String msg, boolean isLong) {
		ViewTools.toast(context, msg, isLong);
	}

}
