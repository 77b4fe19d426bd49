/*
 * Shows an order that OrderPayUI has already verified, and pays it through the UnionPay plugin.
 * initValue fills the views from the OrderDetail in the Intent and enables the button only for an
 * unpaid order. A click fetches a transaction number (tn) on a background AsyncTask. The task
 * posts the tn to mHandler, which starts the plugin. The plugin's result comes back through
 * onActivityResult and is forwarded to RechargeResultUI. The fields v_mid, v_oid and mMode link
 * these steps.
 */
package com.welmebex.payp.ui.main.op;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.OrderDetail;
import com.welmebex.payp.domain.TnMessage;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.rc.RechargeResultUI;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.KeyUtils;
import com.welmebex.payp.utils.ViewUtils;
import com.welmebex.payp.xmlparser.TnMsgParser;
import com.unionpay.UPPayAssistEx;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class OrderDetailUI extends BaseActivity{
	
	private TextView tvMerchentId;
	private TextView tvOrderId;
	private TextView tvOrderStatus;
	private TextView tvAmount;
	private TextView tvOrderTime;
	private TextView tvTitle;
	
	private Button btnNextStep;
	
	private OrderDetail orderDetail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_op_conf);
		
		// initView must run first, because setEvent and initValue both use the view fields it
		// assigns.
		initView();
		setEvent();
		initValue();
	}
	
	protected void log(String msg) {
		ViewUtils.log(OrderDetail.class.getName(), msg);
	}

	private void initValue() {
		orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
		// Only an order whose status is "0" is accepted. For any other order the dialog is shown,
		// and its button finishes the activity. A non-null detail still fills the views beneath
		// the dialog. A null detail returns at once, so nothing below ever reads null.
		if(orderDetail==null || !"0".equals(orderDetail.getStatus())){
			new AlertDialog.Builder(OrderDetailUI.this)
			.setTitle("订单信息提示")
			.setMessage("订单信息有误，请重新输入订单信息")
			.setPositiveButton("queding", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					OrderDetailUI.this.finish();
				}
			}).setCancelable(false).create().show();
			if(orderDetail==null){
				return;
			}
		}
		
		// These are kept for upmpTruePay, which sends them and an MD5 of their concatenation to
		// the server.
		v_mid = orderDetail.getMid();
		v_oid = orderDetail.getOid();
		
		tvMerchentId.setText(orderDetail.getMid());
		tvOrderId.setText(orderDetail.getOid());
		tvAmount.setText(orderDetail.getAmount()+"元");
		tvOrderTime.setText(orderDetail.getOrderdate());
		
		// Only pstatus "0" enables the pay button; values "1" to "8" and anything unknown leave it
		// disabled with a matching label.
		String orderStatus = orderDetail.getPstatus();
		if("0".equals(orderStatus)){
			tvOrderStatus.setText("未提交");
			btnNextStep.setEnabled(true);
		}else if("1".equals(orderStatus)){
			tvOrderStatus.setText("支付完成");
			btnNextStep.setEnabled(false);
		}else if("2".equals(orderStatus)){
			tvOrderStatus.setText("未支付（支付结果未确定)");
			btnNextStep.setEnabled(false);
		}else if("3".equals(orderStatus)){
			tvOrderStatus.setText("支付被拒绝");
			btnNextStep.setEnabled(false);
		}else if("4".equals(orderStatus)){
			tvOrderStatus.setText("商户退款中");
			btnNextStep.setEnabled(false);
		}else if("5".equals(orderStatus)){
			tvOrderStatus.setText("退款已成功");
			btnNextStep.setEnabled(false);
		}else if("6".equals(orderStatus)){
			tvOrderStatus.setText("退款被拒绝");
			btnNextStep.setEnabled(false);
		}else if("7".equals(orderStatus)){
			tvOrderStatus.setText("持卡人拒付");
			btnNextStep.setEnabled(false);
		}else if("8".equals(orderStatus)){
			tvOrderStatus.setText("异常退款");
			btnNextStep.setEnabled(false);
		}else{
			tvOrderStatus.setText("未定义支付状态");
			btnNextStep.setEnabled(false);
		}
		
	}


	private void setEvent() {
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mMode picks the tn source: "01" uses the test endpoint and "00" the live one.
				// Any other value makes the click do nothing.
				if("01".equals(mMode)){
					upmpTestPay();					
				}else if("00".equals(mMode)){
					upmpTruePay();
				}
			}
		});
	}
	
	//正式支付
	protected void upmpTruePay(){
		new AsyncTask<Void, Void, Void>(){
			private Map<String,String> map;
			private TnMessage tnMessage;
			private ProgressDialog dialog;
			@Override
			protected void onPreExecute() {
				// Building the request map here keeps doInBackground from touching the activity's
				// fields while it runs off the main thread.
				dialog = ViewUtils.showProgress(OrderDetailUI.this, null, "正在努力的获取tn中,请稍候...",true,false);
				map = new HashMap<String, String>();
				map.put("v_mid", v_mid);
				map.put("v_oid", v_oid);
				// v_mac is the MD5 of mid followed by oid. For example, mid "M1" and oid "A-M1-9"
				// give the digest of "M1A-M1-9".
				String v_mac = KeyUtils.getMD5Str(v_mid + v_oid);
				map.put("v_mac", v_mac);
				// The endpoint travels in the same map, keyed by the URL_ACCESS_NETWORK string,
				// next to the form fields.
				map.put(getString(R.string.URL_ACCESS_NETWORK), "https://203.0.113.10/customer/gb/pay_mobile_payment_upmp_ordersend.jsp");
			}
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse httpResponse = HttpUtils.getPostHttpsResponse(map);
					// Only a 200 response is parsed. Any other status or exception leaves
					// tnMessage null, which onPostExecute reports as a connection failure.
					if(httpResponse!=null&&httpResponse.getStatusLine().getStatusCode()==200){
						HttpEntity entity = httpResponse.getEntity();
						InputStream inputStream = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						tnMessage =	TnMsgParser.parser(OrderDetailUI.this,inputStream,charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			protected void onPostExecute(Void result) {
				ViewUtils.dismissDia(dialog);
				if(tnMessage == null){
					toast("服务器连接失败！");
				}else{
					log(tnMessage.toString());
					// The checks run in order: server status "0", then the flag from the parser,
					// and only then is the bank reference number sent to mHandler as the tn.
					if(!"0".equals(tnMessage.getStatus())){
						toast(tnMessage.getStatusdesc());					
					}else if(!tnMessage.isFlag()){
						toast("验证信息错误");
					}else{
						Message msg = mHandler.obtainMessage();
						msg.obj = tnMessage.getBankrefnumber();
						mHandler.sendMessage(msg);
					}
				}
			}
		}.execute((Void)null);
	}
	
	protected void toast(String string) {
		ViewUtils.getMyToast(this, string, true);
	}

	private static final String TN_URL_01 = "http://203.0.113.20:8080/sim/gettn";
	/**
	 * The same value also goes to UPPayAssistEx.startPay as its mode, so the tn source and the
	 * plugin mode always match.
	 */
	private String mMode = "00";//测试传01，正式传00
	protected String v_mid;
	protected String v_oid;
	
	protected void upmpTestPay() {
		new AsyncTask<Void, Void, Void>(){
			private ProgressDialog mLoadingDialog;
			String tn = null;
			
			@Override
			protected void onPreExecute() {
				mLoadingDialog = ProgressDialog.show(OrderDetailUI.this, "", "正在获取tn中,请稍候...", true);
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				try {
					URL url = new URL(TN_URL_01);
					URLConnection conn = url.openConnection();
					// The connect timeout is 120000 ms, which is two minutes. No read timeout is
					// set.
					conn.setConnectTimeout(120000);  
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					int ch;
					// The body is copied one byte at a time. baos.toString() then decodes it with
					// the platform default charset.
					while ((ch = is.read()) != -1) {
						baos.write(ch);
					}
					tn = baos.toString();
					is.close();
					baos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				ViewUtils.dismissDia(mLoadingDialog);
				// The message is posted even when the request failed. A null or empty tn then
				// reaches the handler's error dialog.
				Message msg = mHandler.obtainMessage();
				msg.obj = tn;
				mHandler.sendMessage(msg);
			}
			
		}.execute((Void)null);
	
	}
	
	private void initView() {
		tvMerchentId = (TextView) findViewById(R.id.tvMerchentId);
		tvOrderId = (TextView) findViewById(R.id.tvOrderId);
		tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
		tvAmount = (TextView) findViewById(R.id.tvAmount);
		tvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		// The button stays disabled until initValue finds pstatus "0".
		btnNextStep.setEnabled(false);
		
		tvTitle.setText(getString(R.string.orderPay));
	}
	
	
	/**
	 * The Handler is built during field setup on the main thread, so handleMessage runs there and
	 * may show dialogs and start the plugin.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			log(msg.obj+"");
			// msg.obj is null when the request failed and empty when the server returned nothing.
			// Both show the same network error.
			if (msg.obj == null || ((String) msg.obj).length() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailUI.this);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					});
				builder.create().show();
			} else {
				String tn = (String) msg.obj;
				log(tn+"-----mMode---->"+mMode);
				/***************************************************************
				 * 说明：
				 * 
				 * 调用银联支付插件，将当前类的对象作为容器传入；
				 ***************************************************************/
				int ret = UPPayAssistEx.startPay(OrderDetailUI.this, null, null, tn, mMode);

				// A return of -1 or 2 means the plugin is missing or outdated. Any other code is
				// only logged.
				if (ret == PLUGIN_NEED_UPGRADE
						|| ret == PLUGIN_NOT_INSTALLED) {
					
					log(" plugin not found or need upgrade!!!");
					AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetailUI.this);
					builder.setTitle("提示");
					builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
					// Here the negative button carries the install action and the positive button
					// only dismisses.
					builder.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											UPPayAssistEx.installUPPayPlugin(OrderDetailUI.this);
											dialog.dismiss();
										}

									});
					builder.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
										}
									});
					builder.create().show();
				}
				log(ret+"");
			}
		}
	};
	
	
	/**
	 * 处理银联支付控件返回的支付结果，并跳转到结果页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any returned Intent with extras is read as a payment
		// result.
		if (data == null) {
			return;
		}
		String msg = "";

		/*****************************************************
		 * 
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 * 
		 *****************************************************/
		String str = data.getExtras().getString("pay_result");
		String payRel = "";
		// "success", "fail" and "cancel" map to payRel "0", "1" and "2". Any other string leaves
		// msg and payRel empty, and RechargeResultUI is still started.
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			payRel="0";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			payRel="1";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			payRel="2";
		}
		
		Intent intent = new Intent(OrderDetailUI.this, RechargeResultUI.class);
		intent.putExtra("type", "orderPay");
		intent.putExtra("msg", msg);
		
		//0：成功<br>1：失败<br>2：用户取消
		intent.putExtra("payRel", payRel);
		startActivity(intent);
	}

	/**
	 * These are compared with the return value of UPPayAssistEx.startPay in mHandler.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;// 插件未安装
	private static final int PLUGIN_NEED_UPGRADE = 2;  // 插件需升级
	private static final int PLUGIN_VALID = 0;         // 插件安装完成
	
}
