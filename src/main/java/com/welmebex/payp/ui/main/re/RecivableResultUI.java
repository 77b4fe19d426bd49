/*
 * Shows the outcome of a receivable request from the encrypted reply passed in the "resultStr"
 * extra. initValues trims the reply, decrypts it with DESTools and parses it as JSON. An "rnt"
 * value of "1" shows the success text and icon; any other value shows the failure text and icon.
 * Decrypt and parse errors show a parse-error message instead. The button opens HomeTabsUI.
 */
package com.welmebex.payp.ui.main.re;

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
 * 收款结果
 * 
 */
public class RecivableResultUI extends BaseActivity {
	private static final String TAG = RecivableResultUI.class.getName()
			.toUpperCase();
	private TextView tvTitle;
	private Button btnNextStep;
	private ImageView ivOrderStatus;
	private TextView tvOrderStatus;

	private String resultStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		initView();
		setViewEvent();
		initValues();
	}

	private void initValues() {
		tvTitle.setText(this.getString(R.string.receivable));
		btnNextStep.setText(this.getString(R.string.sure));
		resultStr = this.getIntent()
				.getStringExtra("resultStr");
		// When the extra is missing or empty, no parsing happens and the status views keep their
		// layout defaults.
		if (!TextUtils.isEmpty(resultStr)) {
			log(resultStr.trim());
			try {
				String json = DESTools.decrypt("DES_KEY_PLACEHOLDER", resultStr.trim());
				log(json);
				JSONObject jsonObject = new JSONObject(json);
				// getString throws when "rnt" is absent, which sends control to the catch block
				// below.
				String rnt = jsonObject.getString("rnt");
				// fails the parse when the response has no "key" field
				jsonObject.getString("key");
				// For example, "1" gives the success status. "0", or any other value, gives the
				// failure text with ": " appended.
				if("1".equalsIgnoreCase(rnt)){
					tvOrderStatus.setText(getString(R.string.recivableInfoSendOk));
					ivOrderStatus.setBackgroundResource(R.drawable.success);
				}else{
					tvOrderStatus.setText(getString(R.string.recivableInfoSendFailed)+": ");
					ivOrderStatus.setBackgroundResource(R.drawable.failure);
				}
			} catch (Exception e) {
				tvOrderStatus.setText("数据解析异常");
				ivOrderStatus.setBackgroundResource(R.drawable.failure);
				toast("数据解析异常");
				e.printStackTrace();
			}

		}

	}

	/**
	 * 设置界面事件处理
	 */
	private void setViewEvent() {
		btnNextStep.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecivableResultUI.this,HomeTabsUI.class);
				startActivity(intent);
				
			}
		});

	}

	/**
	 * 初始化界面组件
	 */
	private void initView() {
		tvTitle=(TextView)this.findViewById(R.id.tvTitle);
		btnNextStep=(Button)this.findViewById(R.id.btnNextStep);
		ivOrderStatus=(ImageView)this.findViewById(R.id.ivOrderStatus);
		tvOrderStatus=(TextView)this.findViewById(R.id.tvOrderStatus);
	}
	

	protected void toast(String message) {
		toast(message, false);
	}

	protected void log(String message) {
		ViewTools.log(TAG, message);
	}

	private void toast(String message, boolean longDuration) {
		ViewTools.toast(RecivableResultUI.this, message, longDuration);

	}
	
}
