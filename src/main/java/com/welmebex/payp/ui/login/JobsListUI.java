/*
 * Offers occupation categories as a pick list with the same layout and flow as the country and
 * ID-type lists. onCreate titles the screen, and initListView fills arrayList through
 * initArrayList before handing it to a SimpleAdapter. The list doubles as the lookup in
 * onListItemClick, which returns the tapped row's key and value as "jobsId" and "jobsName" under
 * result code 200 and finishes.
 */
package com.welmebex.payp.ui.login;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.KeyValue;
import com.welmebex.payp.utils.ViewTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 职业列表
 */
public class JobsListUI extends ListActivity {

	private static final String TAG = JobsListUI.class.getName().toUpperCase();

	private TextView tvTitle;

	/**
	 * Row index matches list position; onListItemClick indexes it directly.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;

	private SimpleAdapter adapter;

	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_reg_jobs);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		// Only the title text differs from the other list screens that share ui_login_reg_jobs.
		tvTitle.setText(this.getString(R.string.job));
		initListView();
	}

	/**
	 * 初始化list
	 */
	private void initListView() {
		arrayList = new ArrayList<HashMap<String, Object>>();
		initArrayList();
		// "value" goes to tvItemName and "key" to tvItemNo, paired by index, so the code shows
		// next to each name.
		adapter = new SimpleAdapter(this, arrayList,
				R.layout.ui_login_reg_jobs_item, new String[] { "value", "key" },
				new int[] { R.id.tvItemName, R.id.tvItemNo });
		setListAdapter(adapter);
		lv = getListView();
		PaintDrawable divider = new PaintDrawable(getResources().getColor(R.color.helpLine));
		lv.setDivider(divider);
		// Set after setDivider, which otherwise takes the drawable's height, giving a 1-pixel
		// line.
		lv.setDividerHeight(1);
	}

	/**
	 * 初始化职业列表
	 */
	private void initArrayList() {
		// Rows are shown in add order and not sorted by code; for example 88888 sits third between
		// 1100 and 4100. The first row returns "1000" and "计算机(IT)类".
		arrayList.add(new KeyValue("1000", "计算机(IT)类"));
		arrayList.add(new KeyValue("1100", "销售类"));
		arrayList.add(new KeyValue("88888", "公务员"));
		arrayList.add(new KeyValue("4100", "市场营销/公关类"));
		arrayList.add(new KeyValue("4200", "客户服务类"));
		arrayList.add(new KeyValue("4222", "私营业主"));
		arrayList.add(new KeyValue("1200", "经营/管理类"));
		arrayList.add(new KeyValue("1300", "财务/审(统)计类"));
		arrayList.add(new KeyValue("1900", "公司文职类"));
		arrayList.add(new KeyValue("3100", "行政/人事类"));
		arrayList.add(new KeyValue("3500", "工业/工厂类"));
		arrayList.add(new KeyValue("1500", "电子通讯/电气(器)类"));
		arrayList.add(new KeyValue("1600", "机械(电)/仪表类"));
		arrayList.add(new KeyValue("1400", "金融/保险/证券类"));
		arrayList.add(new KeyValue("1800", "房地产/建筑施工类"));
		arrayList.add(new KeyValue("2100", "广告(装潢、包装)设计类"));
		arrayList.add(new KeyValue("2200", "文体/教育/培训类"));
		arrayList.add(new KeyValue("2400", "卫生医疗/美容保健类"));
		arrayList.add(new KeyValue("2600", "化工/制药类"));
		arrayList.add(new KeyValue("1700", "能源动力类"));
		arrayList.add(new KeyValue("2700", "宾馆饭店/餐饮旅游类"));
		arrayList.add(new KeyValue("2800", "商店/零售服务类"));
		arrayList.add(new KeyValue("3600", "技工/普工类"));
		arrayList.add(new KeyValue("3700", "轻工类"));
		arrayList.add(new KeyValue("2900", "后勤保障类"));
		arrayList.add(new KeyValue("4300", "翻译类"));
		arrayList.add(new KeyValue("4400", "物流/贸易/采购类"));
		arrayList.add(new KeyValue("4500", "咨询/顾问类限"));
		arrayList.add(new KeyValue("4600", "法律专业人员类"));
		arrayList.add(new KeyValue("4700", "广播/影视/摄影专业类"));
		arrayList.add(new KeyValue("4800", "编辑/发行类"));
		arrayList.add(new KeyValue("4900", "农/林/牧/渔业劳动者"));
		arrayList.add(new KeyValue("5100", "生产/运输工人"));
		arrayList.add(new KeyValue("5200", "军人"));
		// Added last so it stays at the bottom of the list.
		arrayList.add(new KeyValue("3000", "其他类"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// The key and the name come from the same row, so tapping position 1 returns jobsId "1100"
		// with jobsName "销售类".
		intent.putExtra("jobsId", arrayList.get(position).get("key").toString());
		intent.putExtra("jobsName", arrayList.get(position).get("value")
				.toString());
		// The caller gets this result code along with the extras after finish.
		setResult(200, intent);
		finish();
	}

	/**
	 * Short toast by default; the private overload passes the length flag to ViewTools.
	 */
	protected void toast(String msg) {
		this.toast(msg, false);
	}

	protected void log(String msg) {
		ViewTools.log(TAG, msg);
	}

	private void toast(String msg, boolean isLong) {
		ViewTools.toast(this, msg, isLong);
	}
}
