/*
 * Confirms a UnionPay recharge. It shows the user name and amount passed in as extras and, on
 * confirm, checks the installed UnionPay plugin version before submitting. submitParam sends the
 * encrypted user ID, amount and payment mode to URL_RECHARGE_UPMP and parses the reply into a
 * BankPayInfo. When the status is "0", it passes the returned bank order ID to upmpPay, which
 * launches the plugin through UPPayAssistEx.startPay. The plugin's answer comes back in
 * onActivityResult, which maps it to a result code and opens RechargeResultUI.
 */
package com.welmebex.payp.ui.main.rc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.BankPayInfo;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.UserJsonUtil;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.BankPayInfoParser;
import com.unionpay.UPPayAssistEx;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * 银联充值-确认
 */
public class RechargeConfirmUI extends BaseActivity {
	
	/**标记*/
	private static final String TAG = RechargeConfirmUI.class.getName().toUpperCase(); 
	
	// plugin not installed  
	private static final int  PLUGIN_NOT_INSTALLED =-1;  
	// plugin valid  
	private static final int  PLUGIN_VALID=0;  
	// plugin need upgrade  
	private static final int  PLUGIN_NEED_UPGRADE=2;  
	
	private TextView 
		/**标题*/
		tvTitle, 
		/**用户名*/
		tvUserName, 
		/**充值金额*/
		tvAmount;
	
	private Button 
		/**下一步*/
		btnNextStep;
	
	/**用户名*/
	private String userName;
	/**支付金额*/
	private String payAmount;
	/**用户ID*/
	private String userId;
	
	/**上下文*/
	private Context mContext; 
	
	/**银联充值*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化上下文
		mContext = this;
		setContentView(R.layout.ui_main_payease_rcconf);
		initView();
		setViewEvent();
		initValues();
	}

	/**初始化值
	 * 标题：充值
	 * 下一步：确认充值
	 * 充值信息：用户名/金额*/
	private void initValues() {
		//设置标题
		tvTitle.setText(getString(R.string.accountRecharge));
		//设置下一步
		btnNextStep.setText(getString(R.string.confirmRecharge));
		
		//添加充值信息
		Intent intent = getIntent();
		// userId and payAmount stored here are what submitParam sends later; the "元" suffix is
		// only added for display, and the stored amount carries no unit.
		if (intent != null) {
			userName = intent.getStringExtra("loginName");
			payAmount = intent.getStringExtra("payAmount");
			userId = intent.getStringExtra("userId");
			tvUserName.setText(userName);
			tvAmount.setText(payAmount + "元");
		}
	}

	/**设置事件：下一步（检查控件版本后提交数据）*/
	private void setViewEvent() {
		//下一步
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断是否是最新
				if(!isLastPlugin()){
					  // This dialog is shown only when an installed plugin is older than required.
					  // Choosing update installs the plugin and does not submit, so the user must
					  // press confirm again; choosing later submits with the current plugin.
					  AlertDialog.Builder builder = new AlertDialog.Builder(RechargeConfirmUI.this);
					  builder.setTitle("版本提示");
					  builder.setMessage("发现有新版本，可以更新!"); 
					  builder.setPositiveButton("马上更新",new DialogInterface.OnClickListener() {
				                @Override
				                public void onClick(DialogInterface dialog, int which) {
					                //安装控件
					                UPPayAssistEx.installUPPayPlugin(mContext);  
					                dialog.dismiss();
				                }
					    })
					    .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
			                	dialog.dismiss();  
				                //提交数据
				                submitParam();
			                }
				    }).create().show();
					
				}else{
					//提交数据
					submitParam();
				}
			}
		});
		
	}

	/**查看控件是否为最新版本（未安装时也视为最新，由支付时提示安装）*/
	protected boolean isLastPlugin() {
		// result starts false and becomes true when the plugin's versionCode is at least 35 or the
		// package is not installed. For example, versionCode 34 returns false and brings up the
		// update dialog, while 35 returns true.
		boolean result = false;
		try {  
		        String version = getPackageManager().  
		                       getPackageInfo("com.unionpay.uppay", 0).versionName;//获取插件版本名称  
		        int version_code = getPackageManager().  
		                       getPackageInfo("com.unionpay.uppay", 0).versionCode;//获取插件版本号  
		        log("unpay versionName "+version + "： ersionCode " + version_code);  
		        if (version_code >= 35) {  
		            //version_code validated, plugin is valid version  
		            result = true;  
		        }
		 } catch (PackageManager.NameNotFoundException e) {  
		        e.printStackTrace();
		        // A missing plugin counts as current here; upmpPay deals with that case when
		        // startPay reports the plugin as not installed.
		        result = true;   
		 } 
		return result;
	}

	/**提交数据
	 * 获取银联支付信息，成功后启动银联支付
	 *  */
	protected void submitParam() {
		// onPreExecute builds the request on the UI thread and doInBackground does the GET on a
		// worker thread. onPostExecute then decides on the UI thread whether to launch the plugin.
		new AsyncTask<Void, Void, Void>() {
			/**参数*/
			private Map<String, String> map; 
			/**进度对话框*/
			private Dialog dialog;
			/**访问的URL*/
			private String reqStr;
			/**银联支付信息*/
			private BankPayInfo bankPayInfo;
			
			@Override
			protected void onPreExecute() {
				//添加参数
				map = new HashMap<String, String>();
				//返回的账号
				map.put("userId", userId);
				//固定的字符串
				map.put("pmodeId", "158");
				//充值金额
				map.put("orderMoney", payAmount);
				//url-网络链接
				map.put(getString(R.string.URL_URL), getString(R.string.URL_RECHARGE_UPMP));
				
				/**请求的URL-网络链接*/
				//JSONOBJECT
				JSONObject jsonObject = new JSONObject();
				// The user ID, the amount and the fixed pmodeId "158" are encrypted by
				// UserJsonUtil and URL-encoded into the query string of URL_RECHARGE_UPMP.
				jsonObject.accumulate("userId", userId);
				jsonObject.accumulate("orderMoney", payAmount);
				jsonObject.accumulate("pmodeId", "158");
				reqStr = getString(R.string.URL_RECHARGE_UPMP) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObject));
				//进度对话框
				dialog = DialogUtils.getProgessDialog(RechargeConfirmUI.this, "数据处理中...");
				dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					//get
					HttpResponse response = HttpUtils.getGetResponse(reqStr);
					// Only a 200 response is parsed. Any other status, a null response or an
					// exception leaves bankPayInfo null, which onPostExecute reports as a
					// connection error.
					if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity he = response.getEntity();
						//获取转化
						//可以直接使用getContent()获取返回流，但是需要知道字符集
						InputStream inputStream = he.getContent();
						// The charset from the response's content type is handed to the parser
						// because the body is read as a raw stream rather than as text.
						String charEncoding = EntityUtils.getContentCharSet(he); 
						bankPayInfo = BankPayInfoParser.parser(inputStream,charEncoding);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				//对话框消失
				DialogUtils.dismiss(dialog);
				//判断数据是否存在
				if(bankPayInfo == null){
					toast("服务器连接异常!");
					return;
				}
				//日志
				log(bankPayInfo.toString());
				//对bankPayInfo进行处理
				if("0".equals(bankPayInfo.getStatus())) {
					//银联支付
					upmpPay(bankPayInfo.getBankoid());
				}else {
					// Any status other than "0" shows the server's status description instead of
					// starting payment.
					toast(bankPayInfo.getStatusdesc());
				}
			}
		}.execute((Void)null);
		
	}
	
	
	/**银联支付
	 * 参数：orderId
	 * 控件未安装或需升级时提示安装*/
	protected void upmpPay(String orderId) {
		
		// A null or empty bank order ID means no payment can start, so only an error dialog with a
		// dismiss button is shown.
		if(orderId == null || orderId.length()==0)  
         {  
         	AlertDialog.Builder builder = new AlertDialog.Builder(RechargeConfirmUI.this);
            builder.setTitle("错误提示");
            builder.setMessage("网络连接失败,请重试!");
            builder.setNegativeButton("确定",new android.content.DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                     dialog.dismiss();
                }
            });
            builder.create().show();
         } else {  
        	//打印正式订单号
        	log(orderId);
        	//支付
    		/*************************************************  
        	 * 通过银联工具类启动支付插件  
        	 ************************************************* */  
        	//支付方式，00表示真实交易 01为模拟器测试方式
        	String serverMode = "00";
     		// startPay receives this activity, the order ID and serverMode "00". Its return code
     		// is checked against the plugin constants, and once the plugin runs, its result comes
     		// back in onActivityResult.
     		int ret = UPPayAssistEx.startPay(RechargeConfirmUI.this, null, null, orderId, serverMode); 
            // Return codes 2 and -1 both lead to the install prompt; any other code, including 0,
            // is only logged below.
            if (ret == PLUGIN_NEED_UPGRADE  
                       || ret == PLUGIN_NOT_INSTALLED) {  
                   log("plugin not found or need upgrade!!!");  
                   // 提示安装控件  
                   AlertDialog.Builder builder = new AlertDialog.Builder(this);  
                   builder.setTitle("提示");  
                   builder.setMessage("完成购买需要安装银联支付控件，是否安装？");  
                   // The button labelled 确定 is registered as the negative button and installs the
                   // plugin, while 取消 is the positive button and only dismisses.
                   builder.setNegativeButton("确定",  
                              new DialogInterface.OnClickListener() {  
                   @Override  
                              public void onClick(DialogInterface dialog, int which) {  
                                  //安装控件
                                  UPPayAssistEx.installUPPayPlugin(mContext);  
                                  dialog.dismiss();  
                              }  
                    });  
                    builder.setPositiveButton("取消",  
                           new DialogInterface.OnClickListener() {  
                             @Override  
                             public void onClick(DialogInterface dialog, int which) {  
                                               dialog.dismiss();  
                              }  
                           });  
                    builder.create().show();  
               }  
        	log(String.valueOf(ret));
         }  
	}
	
	/**初始化视图*/
	private void initView() {
		//标题
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		//下一步
		btnNextStep = (Button)findViewById(R.id.btnNextStep);
		//用户
		tvUserName = (TextView)findViewById(R.id.tvUserName);
		//充值金额
		tvAmount = (TextView)findViewById(R.id.tvAmount);
	}
	
	/**银联支付结果处理，跳转到结果界面*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so any returned intent with data is treated
		// as a payment result. When data is null, nothing happens and the user stays here.
		super.onActivityResult(requestCode, resultCode, data);
		String msg = ""; 
		if(data!=null){
			// pay_result values success, fail and cancel map to payRel "0", "1" and "2" with
			// matching messages. Any other value leaves both empty, and RechargeResultUI then sets
			// no status.
			String str = data.getExtras().getString("pay_result");
			String payRel = "";
			if(str.equalsIgnoreCase("success")){ 
				msg = "支付成功！";
				payRel = "0";
			}
			else if(str.equalsIgnoreCase("fail")){ 
				msg = "支付失败！";
				payRel = "1";
			}
			else if(str.equalsIgnoreCase("cancel")){ 
				msg = "用户取消了支付";
				payRel = "2";
			}
			//跳转到结果界面
			Intent intent = new Intent(this, RechargeResultUI.class);
			// The type "recharge" makes RechargeResultUI show the account-recharge title.
			intent.putExtra("type", "recharge");
			intent.putExtra("msg", msg);
			intent.putExtra("payRel", payRel);
			startActivity(intent);
		}
	}
	
	/**根据需要(ViewTools)输出Toast 短*/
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
