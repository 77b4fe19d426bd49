/*
 * Checks an order number the user types and loads its details from the server. If the server reply
 * passes its checks, the order goes on to OrderDetailUI. The text watcher enables the button only
 * for non-blank input. onClick takes the merchant id out of the number and hands both to
 * getOrderInfo. That method's AsyncTask posts them over HTTPS. It then parses the reply into an
 * OrderDetail and, after status and flag checks, starts OrderDetailUI with that detail and
 * finishes this screen.
 */
package com.welmebex.payp.ui.main.op;

import android.app.ProgressDialog;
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
import com.welmebex.payp.domain.OrderDetail;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.KeyUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.utils.ViewUtils;
import com.welmebex.payp.xmlparser.OrderDetailParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class OrderPayUI extends BaseActivity implements View.OnClickListener {
	
	private TextView tvTitle;
	private EditText etOrderNo;
	private Button btnNextStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_op_input);
		
		initView();
		
		setEvent();
		
		initValue();
	}

	private void initValue() {
		tvTitle.setText(getString(R.string.orderPay));
	}

	private void setEvent() {
		btnNextStep.setOnClickListener(this);
		etOrderNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Blank text is checked after trimming, so input made only of spaces keeps the
				// button disabled.
				if(TextUtils.isEmpty(etOrderNo.getText().toString().trim())){
					btnNextStep.setEnabled(false);
				}else{
					btnNextStep.setEnabled(true);
				}
			}
		});
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etOrderNo = (EditText) findViewById(R.id.etOrderNo);
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		btnNextStep.setEnabled(false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextStep:
			String oid = etOrderNo.getText().toString().trim();
			if(TextUtils.isEmpty(oid)){
				toast("订单号不能为空");
				break;
			}
			if(!oid.contains("-")){
				toast("订单号格式错误");
				break;
			}
			// Equal first and last indexes mean there is only one hyphen; at least two are
			// required.
			if(oid.indexOf("-")==oid.lastIndexOf("-")){
				toast("订单号格式错误");
				break;
			}
			
			// The merchant id is everything between the first and last hyphen. "A-M12-B" gives
			// "M12", and "A-B-C-D" gives "B-C".
			String mid = oid.substring(oid.indexOf("-")+1, oid.lastIndexOf("-"));
			
			getOrderInfo(mid,oid);
			
			break;

		default:
			break;
		}
	}
	
	private void getOrderInfo(final String mid,final  String oid) {
		new AsyncTask<Void, Void, Void>(){
			
			private Map<String,String> map;
			private OrderDetail detail;
			private ProgressDialog orderDialog;
			
			@Override
			protected void onPreExecute() {
				orderDialog = ViewTools.showProgress(OrderPayUI.this, null, "订单验证中...", true, false);
				map = new HashMap<String, String>();
				map.put("v_mid",mid);
				map.put("v_oid", oid);
				
				KeyUtils.md5Key = "test";
				// As in OrderDetailUI, v_mac is the MD5 of the merchant id followed by the full
				// order number.
				String v_mac = KeyUtils.getMD5Str(mid+oid);
				map.put("v_mac", v_mac);
				map.put(getString(R.string.URL_ACCESS_NETWORK), getString(R.string.URL_ORDER_INFO));
			}
			
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getPostHttpsResponse(map);
					// Non-200 responses and exceptions leave detail null, which onPostExecute
					// reports as a failed request.
					if(response!=null && response.getStatusLine().getStatusCode()==200){
						HttpEntity entity = response.getEntity();
						String charSet = EntityUtils.getContentCharSet(entity);
						InputStream stream = entity.getContent();
						detail = OrderDetailParser.parser(OrderPayUI.this,stream,charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				ViewUtils.dismissDia(orderDialog);
				if(detail == null){
					toast("服务器请求数据失败");
				}else if(!"0".equals(detail.getStatus())){
					toast("订单查询异常:"+detail.getStatusdesc());
				}else if(!detail.isFlag()){
					toast("数据校验失败!");
				}else{
					//开始进行支付
					log("detail.toString()"+detail.toString());
					Intent intent = new Intent(OrderPayUI.this,OrderDetailUI.class);
					// OrderDetailUI reads this extra by the same "orderDetail" key. Finishing here
					// means going back from the detail screen skips the input screen.
					intent.putExtra("orderDetail", detail);
					startActivity(intent);
					OrderPayUI.this.finish();
				}
			}
			
		}.execute((Void)null);
	}

	protected void log(String msg) {
		ViewUtils.log(OrderPayUI.class.getName(), msg);
	}

	private void toast(String msg) {
		ViewTools.toast(this, msg, true);
	}
	
	
}
