/*
 * Shows the outcome of a transfer. onCreate binds the views, wires the confirm button and then
 * reads the "resultStr" extra, which PaymentPwdUI forwards exactly as the server sent it. The
 * extra is decrypted with DESTools and parsed as JSON, and its "rnt" field picks the success or
 * failure image and text. The confirm button opens HomeTabsUI.
 */
package com.welmebex.payp.ui.main.payment;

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
 * 结果界面
 * 
 */
public class PaymentPayResultUI extends BaseActivity{
	/**标记*/
	private static final String TAG = PaymentPayResultUI.class.getName().toUpperCase(); 
	
	private TextView
		/**导航上的标题*/
		tvTitle, 
		/**订单状态*/
		tvOrderStatus;
	
	private ImageView 
		/**订单状态*/
		ivOrderStatus;
	
	private Button 
		/**下一步*/
		btnNextStep;
	
	/**返回结果*/		
	private String resultStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		// initView must run first because setViewEvent and initValues dereference the view fields
		// it assigns.
		initView();
		setViewEvent();
		initValues();
	}

	/**初始参数数据
	 * 1、标题title为固定值
	 * 2、下一步为固定值
	 * 3、处理返回结果数据*/
	private void initValues() {
		//显示标题
		tvTitle.setText(R.string.payment);
		//显示下一步
		btnNextStep.setText(getString(R.string.sure));
		
		//处理返回数据
		resultStr = getIntent().getStringExtra("resultStr");
		// With no extra, nothing is set here, so the status views keep whatever the result layout
		// shows by default.
		if(!TextUtils.isEmpty(resultStr)){
			try{
				//解密
				String jsonStr = DESTools.decrypt("testtest", resultStr.trim());
				log(jsonStr);
				//Json数据操作
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws when "rnt" or "key" is absent, so a payload missing either one
				// lands in the catch and is shown as a failure.
				String rnt = jsonObject.getString("rnt");
				//交易凭证，不作操作
				jsonObject.getString("key");
				// Only "1" (case-insensitive) counts as success; any other value, such as "0",
				// shows the failure state.
				if ("1".equalsIgnoreCase(rnt)) {
					//发送成功
					ivOrderStatus.setBackgroundResource(R.drawable.success);
					tvOrderStatus.setText(R.string.paymentSendOK);
				}else {
					//发送失败
					ivOrderStatus.setBackgroundResource(R.drawable.failure);
					tvOrderStatus.setText(R.string.paymentSendFailed);
				}
				
			}catch (Exception e) {
				// Any decryption, JSON or other exception is reported with a short toast, and the
				// screen falls back to the failure state.
				toast("数据解析失败");
				//显示失败的参数数据
				ivOrderStatus.setBackgroundResource(R.drawable.failure);
				tvOrderStatus.setText(R.string.paymentSendFailed);
			}
			
		}
		
	}

	/**设置事件
	 * 1、下一步事件处理（打开主界面）*/
	private void setViewEvent() {
		//下一步
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// HomeTabsUI is started without finish(), so this screen stays on the back stack.
				Intent intent = new Intent(PaymentPayResultUI.this, HomeTabsUI.class);
				startActivity(intent);
			}
		});
		
	}

	/**初始化视图*/
	private void initView() {
		//标题
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		//状态图片
		ivOrderStatus = (ImageView)findViewById(R.id.ivOrderStatus);
		//状态文字
		tvOrderStatus = (TextView)findViewById(R.id.tvOrderStatus);
		//下一步
		btnNextStep = (Button)findViewById(R.id.btnNextStep);
	}
	
	/**根据需要(ViewTools)输出Toast(短)*/
	protected void toast(String message){
		toast(message, false);
	}
	
	/**根据需要(ViewTools)输出Log*/
	protected void log(String message){
		ViewTools.log(TAG, message);
	}
	
	/**根据需要(ViewTools)输出Toast*/
	private void toast(String message, boolean isLong){
		ViewTools.toast(this, message, isLong);
	}
}
