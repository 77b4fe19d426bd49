/*
 * Shows one bill record passed in the intent and, for transfer records, lets the user pay, accept
 * or cancel it. onCreate opens the "parase" preferences for the user name and uid, then initValue
 * picks a loader by itemsType. loadTransfer sets sendid and the shared flag from the record's
 * status text, and shows the password row and buttons. The click handlers build a JSON request
 * chosen by flag, encrypt it with UserJsonUtil, URL-encode it and append it to a URL string
 * resource. submit runs the GET off the UI thread and, on a non-empty reply, passes the reply and
 * the current flag to BillDetailRelUI. Because that screen reads flag, each handler must set it
 * before calling submit.
 */
package com.welmebex.payp.ui.main.bill;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.Bill;
import com.welmebex.payp.domain.BillInfo;
import com.welmebex.payp.domain.Recharge;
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
 * 账单列表itemUI
 */
public class BillItemUI extends BaseActivity {
	/**
	 * Upper-cased class name used as the log tag by log().
	 */
	private static final String TAG = BillItemUI.class.getName().toUpperCase();
	private TextView tvTitle;
	private TextView tv1, tv2, tv3, tv4, tv5, tv6;
	private TextView tvt1, tvt2, tvt3, tvt4, tvt5, tvt6, tvPwdName;
	private EditText etPayPwd;
	private Button btnNextStep, btnCancel;
	// 账单标识
	private int flag;
	// 业务类型标识
	private static final int CANCEL_PAYMENT = 1;// 对方未接收取消付款
	/**
	 * Flag values 1 to 5 are forwarded unchanged to BillDetailRelUI, which defines the same
	 * numbers; the two sets must stay in step.
	 */
	private static final int ACCEPT_PAYMENT = 2;// 接收待付款
	private static final int ACCEPT_CANCEL_PAYMENT = 3;// 对方接收取消付款

	private static final int GO_PAY = 4;// 确认支付
	private static final int GO_PAY_CANCLE = 5;// 取消支付
	/**
	 * Selects which loader fills the screen; the default 0 matches none.
	 */
	private int itemsType;
	
	// 转账账单标识
	private static final int ITEMS_ALL = 10;// 全部交易记录
	/**
	 * These values arrive as the "itemsType" extra and are compared only in initValue.
	 */
	private static final int ITEMS_TRANSFER = 11;// 转帐交易记录
	private static final int ITEMS_RECHARGE = 12;// 充值交易记录
	
	private SharedPreferences sp;
	private Editor editor;
	// 用户名
	private String loginName;
	/**
	 * Sent as "uid" or "uid1" depending on the request; empty if the preference was never stored.
	 */
	private String loginUid;
	private LinearLayout lyPwd;

	/** 取消收款 */
	private static final int CANCLE_RECIVABLE = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_bill_item);
		initView();
		// Preferences must be opened before initValue, which reads the user name and uid from
		// them.
		sp = getSharedPreferences("parase", Context.MODE_PRIVATE);
		editor = sp.edit();
		setViewEvent();
		initValue();
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		tvTitle.setText(R.string.billDetail);
		
		loginName = sp.getString("usernames", "");
		loginUid = sp.getString("uid", "");
		// A null record skips all loading and logging, leaving only the title set.
		Bill bill = (Bill) getIntent().getSerializableExtra("itemBundle");
		itemsType = getIntent().getIntExtra("itemsType", 0);
		if (bill != null) {
			switch(itemsType){
			case ITEMS_ALL:
				loadAll(bill);
				break;
			case ITEMS_TRANSFER:
				loadTransfer(bill);
				break;
			case ITEMS_RECHARGE:
				loadRecharge(bill);
				break;
			}
			log(bill.toString());
		}
	}
	
	/** 充值交易记录 */
	private void loadRecharge(Bill bill){
		// Anything that is not a Recharge is silently ignored, so the fields keep their layout
		// text.
		if(bill instanceof Recharge){
			Recharge recharge = (Recharge) bill;
			log(recharge.toString());
			tvt1.setText("账户名");
			tvt2.setText("金额");
			tvt3.setText("账户余额");
			tvt4.setText("日期");
			tvt5.setText("交易类型");
			tvt6.setText("交易状态");
			//转出方名称为当前登录用户名
			tv1.setText(loginName);
			tv2.setText(recharge.getMoney());
			tv3.setText(recharge.getMoneyleft());
			tv4.setText(recharge.getDate());
			tv5.setText(recharge.getTradetype());
			tv6.setText(recharge.getStatus());
		}
	}
	
	/** 全部交易记录 */
	private void loadAll(Bill bill){
		if(bill instanceof Recharge){
			Recharge recharge = (Recharge) bill;
			log(recharge.toString());
			tvt1.setText("账户名");
			tvt2.setText("金额");
			tvt3.setText("账户余额");
			tvt4.setText("日期");
			tvt5.setText("交易类型");
			tvt6.setText("交易状态");
			// Unlike loadRecharge, the account name here comes from the record's uname, not the
			// logged-in user.
			tv1.setText(recharge.getUname());
			tv2.setText(recharge.getMoney());
			tv3.setText(recharge.getMoneyleft());
			tv4.setText(recharge.getDate());
			tv5.setText(recharge.getTradetype());
			tv6.setText(recharge.getStatus());
		}
	}

	/** 转帐交易记录 */
	private void loadTransfer(Bill bill){
		if(bill instanceof BillInfo){
			BillInfo billInfo = (BillInfo) bill;
			tv3.setText(billInfo.getMoney());
			tv4.setText(billInfo.getSendinfo());
			tv5.setText(billInfo.getDate());
			tv6.setText(billInfo.getStatus());
			tv1.setText(billInfo.getGuname());
			tv2.setText(billInfo.getSuname());
			// Kept for the click handlers, which send it as "sendid" or "sid".
			sendid = billInfo.getSid();
			// The record's status text alone decides flag. A status matching none of the four
			// branches leaves flag at 0, which neither click handler acts on.
			if ("对方未接收".equalsIgnoreCase(bill.getStatus())) {// 转出操作
				toast("对方未接收");
				recivable(billInfo);
				btnNextStep.setText("取消付款");
				flag = CANCEL_PAYMENT;// 操作
				btnNextStep.setVisibility(View.VISIBLE);
			} else if ("等待对方付款".equalsIgnoreCase(bill.getStatus())) {
				flag = CANCLE_RECIVABLE;
				btnNextStep.setText("取消付款请求");
				lyPwd.setVisibility(View.GONE);
				btnNextStep.setVisibility(View.VISIBLE);
			} else if ("去付款".equalsIgnoreCase(bill.getStatus())) {
				lyPwd.setVisibility(View.VISIBLE);
				tvPwdName.setText(R.string.payPwd);
				btnNextStep.setText("确认支付");
				// Stays disabled until the password watcher sees non-blank input.
				btnNextStep.setEnabled(false);
				flag = GO_PAY;
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setText("取消订单");
				lyPwd.setVisibility(View.VISIBLE);
				btnNextStep.setVisibility(View.VISIBLE);
			} else if ("去接收".equalsIgnoreCase(bill.getStatus())) {// 接收操作
				lyPwd.setVisibility(View.VISIBLE);
				tvPwdName.setText(R.string.promisePwd);
				btnNextStep.setText(R.string.sure);
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setText("取消订单");
				flag = ACCEPT_PAYMENT;
				btnNextStep.setEnabled(false);
				lyPwd.setVisibility(View.VISIBLE);
				btnNextStep.setVisibility(View.VISIBLE);
			}
		}
	}

	private void visiable() {
		
	}

	/** 付款操作 */
	private void payment(BillInfo billInfo) {
		lyPwd.setVisibility(View.VISIBLE);
	}

	/** 转出操作 */
	private void recivable(BillInfo billInfo) {
		lyPwd.setVisibility(View.GONE);
	}

	/**
	 * 设置控件响应事件
	 */
	private void setViewEvent() {
		btnNextStep.setOnClickListener(new View.OnClickListener() {
			private String gpass;

			@Override
			public void onClick(View v) {
				JSONObject jsonObject = new JSONObject();
				String reqStr = null;
				// flag picks the endpoint and the fields. For example, ACCEPT_PAYMENT sends uid,
				// sendid and the trimmed password as "gpass" to URL_ACCEPT_PAYMENT, while GO_PAY
				// sends the same id as "sid" and the password as "paypass".
				switch (flag) {
				case ACCEPT_PAYMENT:
					jsonObject.accumulate("uid", loginUid);
					jsonObject.accumulate("sendid", sendid);
					jsonObject.accumulate("gpass", etPayPwd.getText().toString().trim());
					reqStr = getString(R.string.URL_ACCEPT_PAYMENT) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObject));
					submit(reqStr);
					break;
				case GO_PAY:
					jsonObject.accumulate("uid", loginUid);
					jsonObject.accumulate("sid", sendid);
					jsonObject.accumulate("paypass", etPayPwd.getText().toString().trim());
					reqStr = getString(R.string.URL_PAY_PAYMENT) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObject));
					submit(reqStr);
					break;
				case CANCEL_PAYMENT:// 取消付款
					jsonObject.accumulate("uid1", loginUid);
					jsonObject.accumulate("sendid", sendid);
					reqStr = getString(R.string.URL_CANCEL_PAYMENT) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObject));
					submit(reqStr);
					break;
				case CANCLE_RECIVABLE:
					jsonObject.accumulate("uid1", loginUid);
					jsonObject.accumulate("sendid", sendid);
					reqStr = getString(R.string.URL_CANCEL_PAYMENT) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObject));
					// flag is rewritten to CANCEL_PAYMENT before submitting, because
					// BillDetailRelUI has no case for 6; the result screen then shows the cancel
					// messages.
					flag = CANCEL_PAYMENT;
					submit(reqStr);
					break;
				}
			}

		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject jsonObject = new JSONObject();
				String reqStr = null;
				// The cancel button acts only in the ACCEPT_PAYMENT and GO_PAY states, and both
				// post to URL_ACCEPT_CANCEL_PAYMENT. flag becomes 3 or 5 respectively, so the
				// result screen chooses the matching text.
				switch (flag) {
				case ACCEPT_PAYMENT:
					jsonObject.accumulate("uid1", loginUid);
					jsonObject.accumulate("sendid", sendid);
					reqStr = getString(R.string.URL_ACCEPT_CANCEL_PAYMENT) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObject));
					flag = ACCEPT_CANCEL_PAYMENT;
					submit(reqStr);
					break;

				case GO_PAY:
					jsonObject.accumulate("uid1", loginUid);
					jsonObject.accumulate("sendid", sendid);
					reqStr = getString(R.string.URL_ACCEPT_CANCEL_PAYMENT) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObject));
					flag = GO_PAY_CANCLE;
					submit(reqStr);
					break;
				}
			}

		});
		//密码输入监听
		etPayPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			// Enables the confirm button only when the trimmed input is non-empty; input of just
			// spaces, for example, keeps it disabled.
			@Override
			public void afterTextChanged(Editable s) {
				//去付款监听
				if(TextUtils.isEmpty(etPayPwd.getText().toString().trim())){
					btnNextStep.setEnabled(false);
				}else{
					btnNextStep.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Set only by loadTransfer; for other record types it stays null.
	 */
	private String sendid;

	/**
	 * HTTP请求异步任务
	 * 
	 * @param reqStr
	 */
	protected void submit(final String reqStr) {
		new AsyncTask<Void, Void, Void>() {
			private Dialog dialog;
			private String resStr;

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the request, so the progress dialog is visible
				// while the GET is in flight.
				dialog = DialogUtils.getProgessDialog(BillItemUI.this, "数据处理中");
				dialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// A null response, a non-200 status or any exception leaves resStr null, which
					// onPostExecute reports as a request error.
					HttpResponse response = HttpUtils.getGetResponse(reqStr);
					if (null != response && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						HttpEntity entity = response.getEntity();
						resStr = EntityUtils.toString(entity).trim();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				// The still-encrypted reply is forwarded as is; BillDetailRelUI decrypts it. flag
				// is read here, after the handler has already rewritten it for cancel actions.
				if (!TextUtils.isEmpty(resStr) && !"".equals(reqStr)) {
					log(resStr);
					Intent intent = new Intent(BillItemUI.this, BillDetailRelUI.class);
					intent.putExtra("billresult", resStr);
					intent.putExtra("flag", flag);
					startActivity(intent);
					// Finishing removes this screen, so going back from the result screen does not
					// return to this bill.
					finish();
				} else {
					toast("数据请求异常");
				}
			}
		}.execute((Void)null);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Must run before setViewEvent and initValue, which both use these views.
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);

		tvt1 = (TextView) findViewById(R.id.tvt1);
		tvt2 = (TextView) findViewById(R.id.tvt2);
		tvt3 = (TextView) findViewById(R.id.tvt3);
		tvt4 = (TextView) findViewById(R.id.tvt4);
		tvt5 = (TextView) findViewById(R.id.tvt5);
		tvt6 = (TextView) findViewById(R.id.tvt6);

		tvPwdName = (TextView) findViewById(R.id.tvPwdName);
		etPayPwd = (EditText) findViewById(R.id.etPayPwd);
		lyPwd = (LinearLayout) findViewById(R.id.lyPwd);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		btnCancel = (Button) findViewById(R.id.btnCancel);
	}

	protected void toast(String message) {
		toast(message, false);
	}

	protected void log(String message) {
		ViewTools.log(TAG, message);
	}

	/**
	 * Wraps ViewTools.toast with this activity as the context.
	 */
	private void toast(String message, boolean isLong) {
		ViewTools.toast(BillItemUI.this, message, isLong);
	}
}
