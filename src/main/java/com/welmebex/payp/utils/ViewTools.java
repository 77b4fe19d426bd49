/*
 * Static helpers for info-level logging, toasts and progress dialogs, each a thin pass-through to
 * the platform call. log wraps msg in String.valueOf, so a null message is logged as the text
 * null.
 */
package com.welmebex.payp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志、提示、进度框工具
 */
public class ViewTools {

	/**
	 * 输出日志
	 */
	public static void log(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/**
	 * 短暂提示
	 */
	public static void toast(Context context, String msg) {
		toast(context, msg, false);
	}

	/**
	 * 提示
	 * @param isLong true长时间显示，false短暂显示
	 */
	public static void toast(Context context, String msg, boolean isLong) {
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示进度框
	 */
	public static ProgressDialog showProgress(Context context, String title, String msg,
			boolean indeterminate, boolean cancelable) {
		// Returns the dialog it shows so that the caller can dismiss it later.
		return ProgressDialog.show(context, title, msg, indeterminate, cancelable);
	}

}
