/*
 * Displays the outcome of a recharge or order payment from the "payRel" and "type" extras set by
 * RechargeConfirmUI, then returns to HomeTabsUI when the user confirms.
 */
package com.welmebex.payp.ui.main.rc;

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

/**充值-结果界面*/
public class RechargeResultUI extends BaseActivity {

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
	
	//提示信息
	private String msg;
	//银联支付结果代码
	private String payRel;
	//类型
	private String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		// initView runs first because setViewEvent and initValues use the bound views.
		initView();
		setViewEvent();
		initValues();
	}

	/**初始化参数：
	 * 1、intent传递过来的返回值
	 * */
	private void initValues() {
		
		//设置结果状态+标题
		msg = getIntent().getStringExtra("msg");
		// payRel decides everything below. When it is null or empty, neither the status views nor
		// the title are set, so the layout defaults stay. Only "0" is shown as success, while "1"
		// and "2" (cancelled) both show the failure state.
		payRel = getIntent().getStringExtra("payRel");
		type = getIntent().getStringExtra("type");
		//设置下一步
		btnNextStep.setText(getString(R.string.sure));
		//设置返回状态
		if(!TextUtils.isEmpty(payRel)){
			//0、成功；1、失败；2、取消
			if("0".equals(payRel)){
				//成功
				ivOrderStatus.setBackgroundResource(R.drawable.success);
				tvOrderStatus.setText(getString(R.string.rechargeOK));
			}else{
				//失败
				ivOrderStatus.setBackgroundResource(R.drawable.failure);
				tvOrderStatus.setText(getString(R.string.rechargeFailed));
			}
			// The title is set only for the types "recharge" and "orderPay"; any other type keeps
			// the layout's title.
			if("recharge".equals(type)){
				//账号充值
				tvTitle.setText(getString(R.string.accountRecharge));
			}else if("orderPay".equals(type)){
				//订单支付
				tvTitle.setText(getString(R.string.orderPay));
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
				// Opens HomeTabsUI without finishing this screen, so it stays on the back stack.
				Intent intent = new Intent(RechargeResultUI.this, HomeTabsUI.class);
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
}
