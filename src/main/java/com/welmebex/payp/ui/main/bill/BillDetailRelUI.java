/*
 * Shows the outcome of a bill operation. It reads an encrypted server reply and an operation flag
 * from the launching intent, decrypts the reply with DESTools and parses it as JSON. The flag and
 * the reply's "rnt" field then choose a success or failure icon and message. onCreate must bind
 * the views first, then wire the button, then fill in values, because initValues writes into the
 * bound views. The confirm button always opens HomeTabsUI with a "types" extra of "bill".
 */
package com.welmebex.payp.ui.main.bill;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.HomeTabsUI;
import com.welmebex.payp.utils.DESTools;
import com.welmebex.payp.utils.ViewTools;

import org.json.JSONObject;

/**
 * 账单详情结果处理UI
 * 
 */
public class BillDetailRelUI extends BaseActivity {
	/**
	 * Upper-cased class name used as the log tag by log().
	 */
	private static final String TAG = BillDetailRelUI.class.getName().toUpperCase();
	private TextView tvTitle;
	private ImageView ivOrderStatus;
	private TextView tvOrderStatus;
	private Button btnNextStep;
	// 业务类型标识
	private static final int CANCEL_PAYMENT = 1;// 对方未接收取消付款
	/**
	 * These codes must match the numbers BillItemUI puts in the "flag" extra. Any other value,
	 * such as the default 0, matches no case below and leaves the status icon and text as laid
	 * out.
	 */
	private static final int ACCEPT_PAYMENT = 2;// 接收待付款
	private static final int ACCEPT_CANCEL_PAYMENT = 3;// 对方接收取消付款
	
	private static final int GO_PAY = 4;// 确认支付
	private static final int GO_PAY_CANCLE= 5;// 取消支付
	
	private String resultStr;
	private int flag;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		initView();
		setViewEvent();
		initValues();
	}

	/**
	 * 初始化数据
	 */
	private void initValues() {
		tvTitle.setText(R.string.billDetail);
		btnNextStep.setText(getString(R.string.sure));
		resultStr = getIntent().getStringExtra("billresult");
		// A missing extra yields 0, which no switch case handles, so only the title and button
		// text change.
		flag = getIntent().getIntExtra("flag", 0);
		log(flag + "");
		// An absent or empty reply skips decoding entirely; no toast or failure icon is shown.
		if (!TextUtils.isEmpty(resultStr)) {
			try {
				// The reply is trimmed before decryption, so surrounding whitespace from the HTTP
				// body does not break it.
				String jsonStr = DESTools.decrypt("testtest", resultStr.trim());
				log(jsonStr);
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws if "rnt" or "key" is missing, which sends control to the catch
				// block below.
				String rnt = jsonObject.getString("rnt");
				String key = jsonObject.getString("key");
				// In every branch only "1" in rnt counts as success, with case ignored.
				// ACCEPT_PAYMENT alone also treats "2" separately, with its own failure text,
				// before falling back to the generic failure.
				switch(flag){
				case GO_PAY_CANCLE:
					if("1".equalsIgnoreCase(rnt)){
						// 注销成功
						ivOrderStatus.setBackgroundResource(R.drawable.success);
						tvOrderStatus.setText(R.string.billCancleOK);
					}else{
						ivOrderStatus.setBackgroundResource(R.drawable.failure);
						tvOrderStatus.setText(R.string.billCancleFailed);
					}
					break;
				case GO_PAY:
					// 确认支付
					if("1".equalsIgnoreCase(rnt)){
						// 支付成功
						ivOrderStatus.setBackgroundResource(R.drawable.success);
						tvOrderStatus.setText(R.string.paySuccess);
					}else{
						ivOrderStatus.setBackgroundResource(R.drawable.failure);
						tvOrderStatus.setText(R.string.payFailed);
					}
					break;
				case ACCEPT_CANCEL_PAYMENT:
					// 对方接收取消支持
					if("1".equalsIgnoreCase(rnt)){
						// 注销成功
						ivOrderStatus.setBackgroundResource(R.drawable.success);
						tvOrderStatus.setText(R.string.cancelReciOK);
					}else{
						ivOrderStatus.setBackgroundResource(R.drawable.failure);
						tvOrderStatus.setText(R.string.cancelReciFailed);
					}
					break;
				case ACCEPT_PAYMENT:
					// 接收待付款
					if("1".equalsIgnoreCase(rnt)){
						ivOrderStatus.setBackgroundResource(R.drawable.success);
						tvOrderStatus.setText(R.string.acceptOK);
					}else if("2".equalsIgnoreCase(rnt)){
						ivOrderStatus.setBackgroundResource(R.drawable.failure);
						tvOrderStatus.setText("约定密码错误");
					}
					else{
						ivOrderStatus.setBackgroundResource(R.drawable.failure);
						tvOrderStatus.setText(R.string.acceptFailed);
					}
					break;
				case CANCEL_PAYMENT:
					// 对方未接收取消付款
					if("1".equalsIgnoreCase(rnt)){
						// 注销成功
						ivOrderStatus.setBackgroundResource(R.drawable.success);
						tvOrderStatus.setText(R.string.billCancleOK);
					}else{
						ivOrderStatus.setBackgroundResource(R.drawable.failure);
						tvOrderStatus.setText(R.string.billCancleFailed);
					}
					break;
				}
			} catch (Exception e) {
				toast("数据解析失败");
				ivOrderStatus.setBackgroundResource(R.drawable.failure);
				tvOrderStatus.setText(R.string.billCancleFailed);
			}
		}
	}

	/**
	 * 设置控件响应事件
	 */
	private void setViewEvent() {
		btnNextStep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This activity is not finished, so it stays on the back stack behind HomeTabsUI.
				Intent intent = new Intent(BillDetailRelUI.this,HomeTabsUI.class);
				intent.putExtra("types", "bill");
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		ivOrderStatus = (ImageView) findViewById(R.id.ivOrderStatus);
		tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
	}

	/**
	 * Short-duration toast shortcut used by the parse-failure path.
	 */
	protected void toast(String message) {
		toast(message, false);
	}

	protected void log(String message) {
		ViewTools.log(TAG, message);
	}

	private void toast(String message, boolean isLong) {
		ViewTools.toast(BillDetailRelUI.this, message, isLong);
	}
}
