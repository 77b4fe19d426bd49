/*
 * Offers the ID document types as a pick list using the same flow and layout as the country list.
 * onCreate titles the screen, and initListView fills arrayList and binds it to the adapter. A tap
 * returns the row's key and value as "idTypesId" and "idTypesName" with result code 208, then
 * finishes.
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
 * 证件类型列表
 */
public class IdTypesListUI extends ListActivity {

	private static final String TAG = IdTypesListUI.class.getName()
			.toUpperCase();

	private TextView tvTitle;

	/**
	 * Row index equals list position, so onListItemClick can read the tapped entry straight from
	 * here.
	 */
	private ArrayList<HashMap<String, Object>> arrayList;

	private SimpleAdapter adapter;

	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_login_reg_jobs);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvTitle.setText(this.getString(R.string.idType));
		initListView();
	}

	/**
	 * 初始化list
	 */
	private void initListView() {
		arrayList = new ArrayList<HashMap<String, Object>>();
		initArrayList();
		// "value" shows as the item name and "key" as the item number, paired by array index.
		adapter = new SimpleAdapter(this, arrayList,
				R.layout.ui_login_reg_jobs_item, new String[] { "value", "key" },
				new int[] { R.id.tvItemName, R.id.tvItemNo });
		setListAdapter(adapter);
		lv = getListView();
		PaintDrawable divider = new PaintDrawable(getResources().getColor(R.color.helpLine));
		lv.setDivider(divider);
		lv.setDividerHeight(1);
	}

	/**
	 * 初始化证件类型列表
	 */
	private void initArrayList() {
		// The keys are short text codes and not numbers; tapping the first row returns "carid" and
		// "身份证".
		arrayList.add(new KeyValue("carid", "身份证"));
		arrayList.add(new KeyValue("hz", "护照"));
		arrayList.add(new KeyValue("jgz", "军官证或警官证"));
		arrayList.add(new KeyValue("hkb", "户口簿"));
		arrayList.add(new KeyValue("ga", "港澳居民往来内地通行证"));
		arrayList.add(new KeyValue("tw", "台湾居民往来大陆通行证"));
		arrayList.add(new KeyValue("ee", "其他"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// Both extras are read from the same row so the code and the name always match.
		intent.putExtra("idTypesId", arrayList.get(position).get("key")
				.toString());
		intent.putExtra("idTypesName", arrayList.get(position).get("value")
				.toString());
		// Differs from the 206 and 200 used by the other list screens, so a caller using more than
		// one of them can tell which picker answered.
		setResult(208, intent);
		finish();
	}

	/**
	 * Short toast by default; the private overload forwards the length flag to ViewTools.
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
