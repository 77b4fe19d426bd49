/*
 * Shows the signed-in user's bills in a TableView, filtered by category (transfer, recharge or
 * all) and by period (one, three or six months back, or everything). The category listeners start
 * a load directly, while the period listeners set sdate and call loadDates, which dispatches to
 * the loader for whichever category is checked. Each loader is an AsyncTask: onPreExecute builds
 * the request from uid, sdate and edate and shows a progress dialog, doInBackground issues the GET
 * and parses the body, and onPostExecute dismisses the dialog and hands the result to loadDate.
 * loadDate rewrites the shared row list and the bills field used by row clicks.
 */
package com.welmebex.payp.ui.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.Bill;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.bill.BillItemUI;
import com.welmebex.payp.ui.utils.TableView;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.UserJsonUtil;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.BillInsfoParser;
import com.welmebex.payp.xmlparser.ReChargeParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 *
 * @类名:HomeBillUI
 * 
 * @功能描述: 账单界面
 */
public class HomeBillUI extends BaseActivity {

	/**
	 * Item-type codes passed to BillItemUI as the "itemsType" extra.
	 */
	private static final int ITEMS_ALL = 10;
	private static final int ITEMS_TRANSFER = 11;
	private static final int ITEMS_RECHARGE = 12;
	
	/**
	 * Period codes stored in timeFlag by the four period buttons; this class only writes timeFlag.
	 */
	private static final int ONE_MONTH = 13;
	private static final int THREE_MONTH = 14;
	private static final int SIX_MONTH = 15;
	private static final int ALL_MONTH = 16;
	
	/**
	 * Log tag passed to ViewTools.log: the fully qualified class name in upper case.
	 */
	private static final String TAG = HomeBillUI.class.getName().toUpperCase();
	//布局
	private RadioButton rbTransfer,rbRecharge,rbAll,rbOneMonth,rbThreeMonth,rbSixMonth,rbMonths;
	private TextView tvTitle,tvNotMuchInfo;
	private RelativeLayout rlNullDate;
	private LinearLayout ly;
	private TableView tlv;
	//存储
	private String uid,sdate,edate;
	/**
	 * Last loaded result, in row order, so a clicked row position indexes straight into it.
	 */
	private List<Bill> bills;
	/**
	 * yyyyMMdd formatter, created in initValues; the period listeners depend on it being set
	 * before they fire.
	 */
	private SimpleDateFormat format;
	/**
	 * Row arrays backing the TableView; loadDate clears and refills this same instance rather than
	 * replacing it.
	 */
	private ArrayList<String[]> list;
	private SharedPreferences sp;
	/**
	 * Forwarded to BillItemUI as "itemsType" when a row is opened.
	 */
	private int checkItemsType;
	private String startDate,endDate;
	protected int timeFlag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_main_bill);
		// initView must run first because the later steps use the views. sp must be set before
		// initValues reads uid. setViewEvent must come before initValues so that initValues'
		// setChecked calls reach the listeners and start the first load.
		initView();
		sp = getSharedPreferences("parase", MODE_PRIVATE);
		setViewEvent();
		initValues();
	}
	private void setViewEvent() {
		// Each category listener acts only on the checked event, so the unchecked event from the
		// previously selected button starts nothing. It loads with the current sdate and edate.
		rbTransfer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					loadTransfer();
					// Set after the task starts, but still before any new row can be clicked,
					// because onPostExecute runs later on this same UI thread.
					checkItemsType = ITEMS_TRANSFER;
				}
			}
		});
		rbRecharge.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					loadRecharge();
					checkItemsType = ITEMS_RECHARGE;
				}
			}
		});
		rbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					loadAll();
					checkItemsType = ITEMS_ALL;
				}
			}
		});
		
		// Period listeners recompute only sdate from the current time, keep the edate from
		// initValues, and reload through loadDates.
		rbOneMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// Calendar.add keeps the day within the earlier month: March 31st minus one
					// month is February's last day, and January minus one is last December.
					Calendar s = Calendar.getInstance();
					s.add(Calendar.MONTH, -1);
					sdate = format.format(s.getTime());
					timeFlag = ONE_MONTH;
					loadDates();
				}
			}
		});
		rbThreeMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Calendar s = Calendar.getInstance();
					// Same month arithmetic as the one-month case, three months back.
					s.add(Calendar.MONTH, -3);
					sdate = format.format(s.getTime());
					timeFlag = THREE_MONTH;
					loadDates();
				}
			}
		});
		rbSixMonth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Calendar s = Calendar.getInstance();
					s.add(Calendar.MONTH, -6);
					sdate = format.format(s.getTime());
					timeFlag = SIX_MONTH;
					loadDates();
				}
			}
		});
		rbMonths.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The epoch, formatted in the device time zone, so west of UTC it renders as
					// the last day of 1969.
					Date s = new Date(0);
					sdate = format.format(s);
					timeFlag = ALL_MONTH;
					loadDates();
				}
			}
		});
	}

	/**
	 * If no category button is checked, nothing loads, but the new sdate is kept for the next
	 * category pick.
	 */
	protected void loadDates() {
		if(rbRecharge.isChecked()){
			loadRecharge();
		}else if(rbTransfer.isChecked()){
			loadTransfer();
		}else if(rbAll.isChecked()){
			loadAll();
		}
	}
	/**
	 * A null argument leaves the table, bills and the empty-state view untouched. Two bills with
	 * trade types "0" and "5" become rows "1" and "2", typed 在线充值 and "5".
	 */
	protected void loadDate(List<Bill> billInfos){
		if(billInfos!=null){
			log("billInfos.size()" + billInfos.size());
			bills = billInfos;
			list.clear();
			int i = 1;
			for(Bill billInfo : billInfos){
				String[] str = new String[5];
				// Row numbers are 1-based, in the order the parser returned the bills.
				str[0] = "" + i++;
				str[2] = billInfo.getDate();
				str[3] = billInfo.getMoney();
				if ("0".equalsIgnoreCase(billInfo.getTradetype())) {
					str[1] = "在线充值";
				}else{
					str[1] = billInfo.getTradetype();
				}
				str[4] = billInfo.getStatus();
				list.add(str);
			}
			log("list.size()" + list.size());
			// An empty result shows rlNullDate over the table.
			if(list==null || list.size()<=0){
				rlNullDate.setVisibility(View.VISIBLE);
			}else{
				rlNullDate.setVisibility(View.GONE);
			}
			tlv.definedSetChanged();
		}
	}
	/**
	 * 全部账单
	 */
	private void loadAll(){
		// Requests all bills for the current range and parses the response with ReChargeParser.
		new AsyncTask<Void, Void, Void>(){
			private Dialog dialog;
			private String reqStr;
			private List<Bill> billInfos;
			
			@Override
			protected void onPreExecute() {
				JSONObject jsonObj = new JSONObject();
				jsonObj.accumulate("uid", uid);
				jsonObj.accumulate("sdate", sdate);
				jsonObj.accumulate("edate", edate);
				
				// The JSON is encrypted by UserJsonUtil, then URL-encoded so it can be appended to
				// the base URL.
				reqStr = getString(R.string.URL_BILL_ALL) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObj));
				dialog = DialogUtils.getProgessDialog(HomeBillUI.this, "数据加载中...");
				dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getGetResponse(reqStr);
					// A null response or a non-200 status leaves billInfos null. So does any
					// exception caught below, and onPostExecute then shows an error toast instead
					// of updating the table.
					if (null != response && response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						//解析数据
						billInfos = ReChargeParser.parser(is,charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if(billInfos == null){
					toast("服务器请求异常");
				}else{
					loadDate(billInfos);
				}
			}
			
		}.execute((Void)null);
	}
	/**
	 * 在线充值
	 */
	private void loadRecharge(){
		// Recharge records are requested through plain query parameters with type fixed at "0";
		// sdate and edate are the digit-only yyyyMMdd strings.
		new AsyncTask<Void, Void, Void>(){
			private Dialog dialog;
			private String reqStr;
			private List<Bill> billInfos;
			
			@Override
			protected void onPreExecute() {
				reqStr = getString(R.string.URL_RECHARGE_LIST)
						+ "userId=" + uid 
						+ "&sDate=" + sdate + "&eDate=" + edate + "&type=" + "0";
				dialog = DialogUtils.getProgessDialog(HomeBillUI.this, "数据加载中...");
				dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getGetResponse(reqStr);
					if (null != response && response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						//解析数据
						billInfos = ReChargeParser.parser(is,charSet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if(billInfos == null){
					toast("服务器请求异常");
				}else{
					loadDate(billInfos);
				}
			}
			
		}.execute((Void)null);
	}
	/**
	 * 转账账单请求
	 */
	protected void loadTransfer() {
		// Like loadAll, but the JSON also carries tstatus "3", and the body is parsed by
		// BillInsfoParser, which also receives uid.
		new AsyncTask<Void, Void, Void>(){
			private Dialog dialog;
			private String reqStr;
			private List<Bill> billInfos;
			
			@Override
			protected void onPreExecute() {
				JSONObject jsonObj = new JSONObject();
				jsonObj.accumulate("uid", uid);
				jsonObj.accumulate("sdate", sdate);
				jsonObj.accumulate("edate", edate);
				jsonObj.accumulate("tstatus", "3");
				reqStr = getString(R.string.URL_TRANSFER_LIST) + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObj));
				dialog = DialogUtils.getProgessDialog(HomeBillUI.this, "数据加载中...");
				dialog.show();
			}
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpResponse response = HttpUtils.getGetResponse(reqStr);
					if (null != response && response.getStatusLine().getStatusCode() == 200) {
						HttpEntity entity = response.getEntity();
						InputStream is = entity.getContent();
						String charSet = EntityUtils.getContentCharSet(entity);
						//解析数据
						billInfos = BillInsfoParser.parser(is,charSet,uid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				DialogUtils.dismiss(dialog);
				if(billInfos == null){
					toast("服务器请求异常");
				}else{
					loadDate(billInfos);
				}
			}
			
		}.execute((Void)null);
	}
	private void initValues() {
		tvTitle.setText(getString(R.string.myBill));
		format = new SimpleDateFormat("yyyyMMdd");
		Date e = new Date();
		// Date normalises day overflow, so on a month's last day edate becomes the first of the
		// next month. The default range therefore runs through tomorrow.
		e.setDate(e.getDate()+1);
		edate = format.format(e);
		
		// This sdate is overwritten when the one-month listener below recomputes it from
		// today rather than tomorrow.
		e.setMonth(e.getMonth() - 1);
		sdate = format.format(e);
		
		// An empty string when no uid is stored; the requests are still sent with it.
		uid = sp.getString("uid", "");
		list = new ArrayList<String[]>();
		String[] title = { "ID", "类型", "时间", "金额", "状态" };
		// 根据屏幕的宽度为比例设置各列的宽度 
		int width = getWindowManager().getDefaultDisplay().getWidth(); 
		// Five values, one per title column, followed by the screen width in pixels.
		int[] cols = new int[]{2, 3, 5, 3, 2, width}; 

		// tlv receives list, which loadDate later clears, refills and announces through
		// definedSetChanged.
		tlv = new TableView(this, title, cols, list);
		
		tlv.setTitleTextColor(Color.BLACK);
		tlv.setTitleBackgroundResource(R.color.billTitlebg);
		tlv.setTitleTextSize(18f);
		tlv.setContentTextSize(13f);
		tlv.setItemBackgroundResource(R.color.billItembgEven, R.color.billItembgOdd);
		tlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes bills because loadDate stores bills and builds rows in the same
				// order.
				Intent intent = new Intent(HomeBillUI.this,BillItemUI.class);
				// Bill implements Serializable, so it travels as a Serializable extra.
				intent.putExtra("itemBundle", bills.get(position));
				intent.putExtra("itemsType", checkItemsType);
				startActivity(intent);
			}
		});

		ly.addView(tlv);

		tlv.definedSetChanged();
		// Matches the rbAll check below.
		checkItemsType = ITEMS_ALL;
		// Each call fires its listener only if the button was not already checked. rbOneMonth's
		// listener replaces sdate with one month before today and reloads through loadDates for
		// the checked category.
		rbAll.setChecked(true);
		rbOneMonth.setChecked(true);
	}
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		rbTransfer = (RadioButton) findViewById(R.id.rbTransfer);
		rbRecharge = (RadioButton) findViewById(R.id.rbRecharge);
		rbAll = (RadioButton) findViewById(R.id.rbAll);
		
		ly = (LinearLayout) findViewById(R.id.ly);
		rlNullDate = (RelativeLayout) findViewById(R.id.rlNullDate);
		
		rbOneMonth = (RadioButton) findViewById(R.id.rbOneMonth);
		rbThreeMonth = (RadioButton) findViewById(R.id.rbThreeMonth);
		rbSixMonth = (RadioButton) findViewById(R.id.rbSixMonth);
		rbMonths = (RadioButton) findViewById(R.id.rbMonths);
		
		tvNotMuchInfo = (TextView) findViewById(R.id.tvNotMuchInfo);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does not call the superclass, so the Activity's default key handling, Back included, is
		// skipped here. Returning false reports every key as unhandled.
		return false;
	}
	
	protected void toast(String string) {
		toast(string,false);
	}
	protected void log(String string) {
		ViewTools.log(TAG, string);
	}
	private void toast(String string, boolean isLong) {
		ViewTools.toast(this, string, isLong);
	}

	/**
	 * calendar is taken once, when the listener is built, so every dialog it opens starts on that
	 * day, whatever was picked before.
	 */
	private class DateChoseListener implements View.OnClickListener {

		private DatePickerDialog.OnDateSetListener dateSetListener;
		private DatePickerDialog dialog;
		private Calendar calendar = Calendar.getInstance();
		private TextView tvTime;

		public DateChoseListener(TextView tvTime) {
			this.tvTime = tvTime;
		}

		@Override
		public void onClick(View v) {
			// 实例化一个日期时间选择监听器
			dateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so it gets +1. Month and day are zero-padded, so
					// month index 2 and day 5 write "-03-05".
					tvTime.setText(year + "-"
				 + (monthOfYear + 1 >= 10 ? monthOfYear + 1 : "0" + (monthOfYear + 1)) + "-"
				 + (dayOfMonth >= 10 ? dayOfMonth : "0" + dayOfMonth));
				}
			};
			// 实例日期时间选择器
			 dialog = new DatePickerDialog(HomeBillUI.this, dateSetListener,
			 calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
			 calendar.get(Calendar.DAY_OF_MONTH));
			 //弹出日期选择器
			 dialog.show();
		}

	}
}
