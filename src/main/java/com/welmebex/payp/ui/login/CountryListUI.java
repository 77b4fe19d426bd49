/*
 * Shows a fixed list of countries as a pick list and hands the chosen one back to the activity
 * that started this screen. onCreate sets the title, then initListView fills arrayList through
 * initArrayList before binding it to a SimpleAdapter, so the rows exist when the list first draws.
 * The same arrayList is both the adapter's data and the lookup table in onListItemClick. There the
 * tapped position indexes it to build the result Intent, and the screen then finishes.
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
 * 国家列表
 */
public class CountryListUI extends ListActivity {

	/**
	 * Log tag is the fully qualified class name in upper case,
	 * "COM.WELMEBEX.PAYP.UI.LOGIN.COUNTRYLISTUI".
	 */
	private static final String TAG = CountryListUI.class.getName()
			.toUpperCase();

	/**
	 * Title bar text of the shared ui_login_reg_jobs layout; this screen only changes its text.
	 */
	private TextView tvTitle;

	/**
	 * Rows in display order; a row's index here equals its list position, which onListItemClick
	 * relies on when it reads the tapped entry back.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;

	private SimpleAdapter adapter;

	/**
	 * Kept only so the divider can be styled after the adapter is attached.
	 */
	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById only finds tvTitle after this call, and ListActivity needs this layout to
		// contain a ListView with id android:id/list.
		setContentView(R.layout.ui_login_reg_jobs);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(this.getString(R.string.country));
		initListView();
	}

	/**
	 * 初始化list
	 */
	private void initListView() {
		// A new list on each create, so the rows are never appended twice to the same list.
		arrayList = new ArrayList<HashMap<String, Object>>();
		initArrayList();
		// The from and to arrays pair up by index: "value" fills tvItemName and "key" fills
		// tvItemNo, so each row shows the name with its code.
		adapter = new SimpleAdapter(this, arrayList,
				R.layout.ui_login_reg_jobs_item, new String[] { "value", "key" },
				new int[] { R.id.tvItemName, R.id.tvItemNo });
		setListAdapter(adapter);
		lv = getListView();
		// The height is set after setDivider, which otherwise takes its height from the drawable,
		// so this gives a 1-pixel line in the helpLine color.
		PaintDrawable divider = new PaintDrawable(getResources().getColor(R.color.helpLine));
		lv.setDivider(divider);
		lv.setDividerHeight(1);
	}

	/**
	 * 初始化国家列表
	 */
	private void initArrayList() {
		// Add order is display order, and the codes go back to the caller unchanged as strings;
		// for example the first row yields key "10001" and value "中国".
		arrayList.add(new KeyValue("10001", "中国"));
		arrayList.add(new KeyValue("10002", "加拿大"));
		arrayList.add(new KeyValue("10003", "美国"));
		arrayList.add(new KeyValue("10004", "阿联酋"));
		arrayList.add(new KeyValue("10005", "巴林"));
		arrayList.add(new KeyValue("10006", "埃及"));
		arrayList.add(new KeyValue("10007", "以色列"));
		arrayList.add(new KeyValue("10008", "伊朗"));
		arrayList.add(new KeyValue("10009", "黎巴嫩"));
		arrayList.add(new KeyValue("10011", "阿曼"));
		arrayList.add(new KeyValue("10012", "沙特阿拉伯"));
		arrayList.add(new KeyValue("10013", "阿尔及利亚"));
		arrayList.add(new KeyValue("10014", "摩洛哥"));
		arrayList.add(new KeyValue("10015", "毛里求斯"));
		arrayList.add(new KeyValue("10016", "突尼斯"));
		arrayList.add(new KeyValue("10017", "南非"));
		arrayList.add(new KeyValue("10018", "象牙海岸"));
		arrayList.add(new KeyValue("10019", "澳大利亚"));
		arrayList.add(new KeyValue("10021", "新西兰"));
		arrayList.add(new KeyValue("10022", "智利"));
		arrayList.add(new KeyValue("10023", "墨西哥"));
		arrayList.add(new KeyValue("10024", "波兰"));
		arrayList.add(new KeyValue("10025", "捷克"));
		arrayList.add(new KeyValue("10026", "斯洛伐克"));
		arrayList.add(new KeyValue("10027", "匈牙利"));
		arrayList.add(new KeyValue("10028", "奥地利"));
		arrayList.add(new KeyValue("10029", "比利时"));
		arrayList.add(new KeyValue("10031", "瑞士"));
		arrayList.add(new KeyValue("10032", "德国"));
		arrayList.add(new KeyValue("10033", "丹麦"));
		arrayList.add(new KeyValue("10034", "西班牙"));
		arrayList.add(new KeyValue("10035", "芬兰"));
		arrayList.add(new KeyValue("10036", "法国"));
		arrayList.add(new KeyValue("10037", "英国"));
		arrayList.add(new KeyValue("10038", "希腊"));
		arrayList.add(new KeyValue("10039", "爱尔兰"));
		arrayList.add(new KeyValue("10041", "冰岛"));
		arrayList.add(new KeyValue("10042", "意大利"));
		arrayList.add(new KeyValue("10043", "卢森堡"));
		arrayList.add(new KeyValue("10044", "土耳其"));
		arrayList.add(new KeyValue("10045", "瑞典"));
		arrayList.add(new KeyValue("10046", "葡萄牙"));
		arrayList.add(new KeyValue("10047", "挪威"));
		arrayList.add(new KeyValue("10048", "荷兰"));
		arrayList.add(new KeyValue("10049", "摩洛哥"));
		arrayList.add(new KeyValue("10051", "马耳他"));
		arrayList.add(new KeyValue("10052", "塞普洛斯"));
		arrayList.add(new KeyValue("10053", "波斯尼亚和黑塞哥维那"));
		arrayList.add(new KeyValue("10054", "保加利亚"));
		arrayList.add(new KeyValue("10055", "白俄罗斯"));
		arrayList.add(new KeyValue("10056", "爱沙尼亚"));
		arrayList.add(new KeyValue("10057", "克罗地亚"));
		arrayList.add(new KeyValue("10058", "匈牙利"));
		arrayList.add(new KeyValue("10059", "立陶宛"));
		arrayList.add(new KeyValue("10061", "拉托维亚"));
		arrayList.add(new KeyValue("10062", "摩尔多瓦"));
		arrayList.add(new KeyValue("10063", "罗马尼亚"));
		arrayList.add(new KeyValue("10064", "俄罗斯"));
		arrayList.add(new KeyValue("10065", "斯洛文尼亚"));
		arrayList.add(new KeyValue("10066", "亚美尼亚"));
		arrayList.add(new KeyValue("10067", "阿塞拜疆"));
		arrayList.add(new KeyValue("10068", "乌克兰"));
		arrayList.add(new KeyValue("10069", "塞尔维亚"));
		arrayList.add(new KeyValue("10071", "乌兹别克斯坦"));
		arrayList.add(new KeyValue("10072", "吉尔吉斯斯坦"));
		arrayList.add(new KeyValue("10073", "哈萨克斯坦"));
		arrayList.add(new KeyValue("10074", "斯里兰卡"));
		arrayList.add(new KeyValue("10075", "马来西亚"));
		arrayList.add(new KeyValue("10076", "菲律宾"));
		arrayList.add(new KeyValue("10077", "新加坡"));
		arrayList.add(new KeyValue("10078", "泰国"));
		arrayList.add(new KeyValue("10079", "日本"));
		// Added last so this entry stays at the bottom of the list.
		arrayList.add(new KeyValue("10099", "其他"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Both extras come from the tapped row; tapping position 2 returns countryId "10003" and
		// countryName "美国".
		Intent intent = new Intent();
		intent.putExtra("countryId", arrayList.get(position).get("key")
				.toString());
		intent.putExtra("countryName", arrayList.get(position).get("value")
				.toString());
		// The caller receives this result code together with the extras once finish closes the
		// screen.
		setResult(206, intent);
		finish();
	}

	/**
	 * Short toast by default; the two-argument form below passes the length flag on to ViewTools.
	 */
	protected void toast(String msg) {
		this.toast(msg, false);
	}

	/**
	 * Tags messages with TAG so this screen's log lines can be filtered.
	 */
	protected void log(String msg) {
		ViewTools.log(TAG, msg);
	}

	private void toast(String msg, boolean isLong) {
		ViewTools.toast(this, msg, isLong);
	}
}
