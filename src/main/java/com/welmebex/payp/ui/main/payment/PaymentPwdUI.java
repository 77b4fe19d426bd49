/*
 * Collects the payment and guarantee passwords for a transfer whose payee, amount and remark
 * arrive as intent extras, then submits it to the server. onCreate binds the views, installs the
 * listeners and fills the read-only fields. The confirm button starts disabled, and the shared
 * TextWatcher enables it only while both password fields hold non-blank text. A click runs
 * submitParam, whose AsyncTask builds and encrypts the request on the UI thread and performs the
 * GET on a worker thread. On a non-empty reply it hands the raw body to PaymentPayResultUI and
 * closes this screen.
 */
package com.welmebex.payp.ui.main.payment;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.UserJsonUtil;
import com.welmebex.payp.utils.ViewTools;

import java.net.URLEncoder;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * 交易密码界面
 * 
 */
public class PaymentPwdUI extends BaseActivity{

	/**标记*/
	private static final String TAG = PaymentPwdUI.class.getName().toUpperCase(); 
	
	private TextView 
		/**标题*/
		tvTitle, 
		/**收款人账号*/
		tvpayeeAccount, 
		/**昵称*/
		tvUserName, 
		/**真实姓名*/
		tvTrueName, 
		/**金额*/
		tvAmount, 
		/**备注*/
		tvRemarkInfo;
	
	private EditText 
		/**支付密码*/
		etPayPwd, 
		/**保证密码*/
		etPromisePwd;
	
	private Button 
		/**立即支付*/
		btnConfirmPay;
	
	//接受的参数
	/**真实姓名*/
	private String reName;
	/**账号*/
	private String payName;
	/**金额*/
	private String payAmount;
	/**昵称*/
	private String loginName;
	/**备注*/
	private String remarkInfo;
	/**账号编码*/
	private String loginId;
	
	/**支付密码*/
	private String payPwd;
	/**保证密码*/
	private String promisePwd;
	
	/**输入密码，确认后发送付款请求，并跳转到支付结果页面*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_payease_pm_pwd);
		// Views must be bound before listeners are attached and values are shown, since both later
		// steps use the fields.
		initView();
		setViewEvent();
		initValues();
	}
	
	/**事件处理
	 * 1、立即支付提交触发事件
	 * 2、支付密码与保证密码触发事件处理*/
	private void setViewEvent(){
		//立即支付事件
		btnConfirmPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提交参数
				submitParam();
			}
		});
		//实时监听-支付密码
		etPayPwd.addTextChangedListener(new EdittextNotNullListener());
		//实时监听-保证密码
		etPromisePwd.addTextChangedListener(new EdittextNotNullListener());
		
	}

	/**获取参数并提交到服务器
	 * 1、获取用户支付密码和保证密码
	 * 2、分解请求服务器的链接（处理参数-拿到服务器返回的数据，跳转页面-结果）
	 * 3、跳转页面（支付结果）*/
	protected void submitParam() {
		//用户支付密码
		payPwd = etPayPwd.getText().toString().trim();
		//用户保证密码
		promisePwd = etPromisePwd.getText().toString().trim();
		
		// The passwords are copied into the outer fields before execute so that onPreExecute can
		// read them; every click creates a new task and sends a new request.
		new AsyncTask<Void, Void, Void>() {
			/**访问的URL*/
			private String reqStr;
			/**进度对话框*/
			private Dialog dialog;
			/**返回数据*/
			private String resultStr;
			// This runs on the UI thread before doInBackground, so reqStr is complete before the
			// network call. The JSON is encrypted by UserJsonUtil, URL-encoded and appended to
			// URL_PAYMENT, which makes this a GET with the whole payload in the query string.
			@Override
			protected void onPreExecute() {
				//提交参数给服务器
				//{"uid1":"","uname2":"","sendmoney":"","paypass":"","sendpass":"","sendinfo":""}
				JSONObject jsonObject = new JSONObject();
				//登陆时的账号ID
				jsonObject.accumulate("uid1", loginId);
				//登录时的账号
				jsonObject.accumulate("uname2", payName);
				//交易金额
				jsonObject.accumulate("sendmoney", payAmount);
				//支付密码
				jsonObject.accumulate("paypass", payPwd);
				//保证密码
				jsonObject.accumulate("sendpass", promisePwd);
				//备注
				jsonObject.accumulate("sendinfo", remarkInfo);
				/**请求的URL-网络链接*/
				reqStr = getString(R.string.URL_PAYMENT) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObject));
				//进度对话框
				dialog = DialogUtils.getProgessDialog(PaymentPwdUI.this, "数据处理中...");
				dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					//GET请求网络
					HttpResponse response = HttpUtils.getGetResponse(reqStr);
					// Only an HTTP 200 body is read. A null response, any other status or any
					// exception leaves resultStr null, which onPostExecute treats as a connection
					// failure.
					if(response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
						HttpEntity he = response.getEntity();
						//获取转化
						resultStr = EntityUtils.toString(he);
						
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
				// TextUtils.isEmpty covers both a null and an empty body; the user then stays on
				// this screen with the passwords still entered and can retry.
				if(TextUtils.isEmpty(resultStr)){
					toast("服务器连接失败");
					return;
				}
				log(resultStr);
				//跳转到结果页面
				Intent intent = new Intent(PaymentPwdUI.this, PaymentPayResultUI.class);
				// The body is passed as received; PaymentPayResultUI does the decryption and
				// parsing.
				intent.putExtra("resultStr", resultStr);
				startActivity(intent);
				//关闭本活动
				finish();
			}
		}.execute((Void)null);
	}
	/**初始化参数
	 * 参数：
	 * 1、标题title为固定值
	 * 2、处理intent传递过来的数值*/
	private void initValues() {
		//标题为固定值
		tvTitle.setText(getString(R.string.payment));
		//处理intent传递过来的数值
		Intent intent = getIntent();
		// tvpayeeAccount is filled from loginName and tvUserName from payName, while the request
		// sends payName as "uname2" and loginId as "uid1".
		if (intent != null) {
			//真实姓名
			reName = intent.getStringExtra("reName");
			//支付给
			payName = intent.getStringExtra("payName");
			//支付金额
			payAmount = intent.getStringExtra("payAmount");
			//登陆账号
			loginName = intent.getStringExtra("loginName");
			//备注
			remarkInfo = intent.getStringExtra("remarkInfo");
			//账号ID
			loginId = intent.getStringExtra("loginId");
			
			//赋值
			//金额
			tvAmount.setText(payAmount);
			//账号
			tvpayeeAccount.setText(loginName);
			//真实姓名
			tvTrueName.setText(reName);
			//备注
			tvRemarkInfo.setText(remarkInfo);
			//昵称
			tvUserName.setText(payName);
		}
		//先将按钮禁用，参数填写完后可点击
		btnConfirmPay.setEnabled(false);
	}

	/**获取控件
	 * 获取参数（定义在资源文件）
	 * 1、标题
	 * 2、立即支付按钮
	 * 3、收款人账号
	 * 4、支付给
	 * 5、真实姓名
	 * 6、金额
	 * 7、备注
	 * 8、支付密码
	 * 9、保证密码*/
	private void initView() {
		//标题
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		//立即支付按钮
		btnConfirmPay = (Button)findViewById(R.id.btnConfirmPay);
		//收款人账号
		tvpayeeAccount = (TextView)findViewById(R.id.tvpayeeAccount);
		//支付给
		tvUserName = (TextView)findViewById(R.id.tvUserName);
		//真实姓名
		tvTrueName = (TextView)findViewById(R.id.tvTrueName);
		//金额
		tvAmount = (TextView)findViewById(R.id.tvAmount);
		//备注
		tvRemarkInfo = (TextView)findViewById(R.id.tvRemarkInfo);
		//支付密码
		etPayPwd = (EditText)findViewById(R.id.etPayPwd);
		//保证密码
		etPromisePwd = (EditText)findViewById(R.id.etPromisePwd);
	
	}
	
	/**根据需要(ViewTools)输出Toast 短*/
	protected void toast(String message){
		// Delegates to the two-argument overload with isLong false, giving a short toast through
		// ViewTools.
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
	
	/*********************************************************************************************/
	/**输入监听(Edittext)
	 * 作用：不能为空，去空格前后*/
	private class EdittextNotNullListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		/**
		 * Both fields are read again instead of using s, so this one listener class serves both
		 * EditTexts. Trimming means whitespace-only input keeps the button disabled.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			//两个密码均不为空时按钮可点击
			String payPassword = etPayPwd.getText().toString().trim();
			String promisePassword = etPromisePwd.getText().toString().trim();
			if(!TextUtils.isEmpty(payPassword) && !TextUtils.isEmpty(promisePassword)){
				btnConfirmPay.setEnabled(true);
			}else{
				btnConfirmPay.setEnabled(false);
			}
				
		}
		
	}
}
