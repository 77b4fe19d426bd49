/*
 * Builds ready-to-show Dialog objects from app layouts: a loading dialog with a running frame
 * animation and tip text that Back cannot close, and an alert dialog with a title and message. A
 * null-tolerant dismiss is also provided. Each builder inflates its layout, fills its text views,
 * wraps the view in a Dialog with a custom style and returns it without showing it. The caller
 * must call show() and later pass the dialog to dismiss.
 */
package com.welmebex.payp.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmebex.payp.R;

public class DialogUtils {
	
	
	/**
	 * 进度条
	 * @param context
	 * @param tip
	 * @return
	 */
	
	public static Dialog getProgessDialog(final Context context, String tip){
		// The inflated tree gets no parent. Only the dialog_view layout inside it becomes the
		// dialog content, sized to wrap its content.
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.dialog_view);
		ImageView loadingImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		tipTextView.setText(tip);
		// The img view's background must be an AnimationDrawable, or this cast throws
		// ClassCastException. start() runs the animation before the dialog exists, so the frames
		// are already moving when show() is called.
		AnimationDrawable animation = (AnimationDrawable) loadingImage.getBackground();
        animation.start();
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);               // 创建自定义样式dialog     
		loadingDialog.setCancelable(false);                                                                // 是否可以按“返回键”消失                                                                   
       LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
	    loadingDialog.setContentView(layout, params);
	    return loadingDialog;
	}
	
	/**
	 * Alert Dialog
	 * @param context
	 * @param title
	 * @param msg
	 * @return
	 */
	public static Dialog getAlertDialog(Context context,String title,String msg) {

		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		TextView tvTitle = (TextView) view.findViewById(R.id.tvAlertTitle);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvAlertMsg);
		tvTitle.setText(title);
		tvMessage.setText(msg);
		// Cancelability is left at the Dialog default here, so unlike the loading dialog, Back can
		// close this one.
		Dialog dialog = new Dialog(context, R.style.cust_dialog);

		
		// The same title also goes on the dialog window, besides the tvAlertTitle view. Whether
		// the window title appears depends on the cust_dialog style.
		dialog.setTitle(title);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setContentView(view, params);
		return dialog;
	}
	
	/**
	 * 对话框取消
	 * @param dialog
	 */
	
	public static void dismiss(Dialog dialog){
		// Accepts null, so callers can release a dialog that was never created.
		if(dialog != null)
			dialog.dismiss();
	}

}
