/*
 * Builds a simple table as a vertical LinearLayout. The constructor creates a title row of
 * TextViews and an empty content container, which definedSetChanged refills with one horizontal
 * row per String[] in the list. Column widths are computed once from the cols ratios and the total
 * width; without them every cell gets an equal layout_weight. Content text size, row backgrounds
 * and the click listener are read only while rows are built, so they apply from the next
 * definedSetChanged. The list is held by reference, so callers change it and then call
 * definedSetChanged.
 */
package com.welmebex.payp.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 表格控件: 标题行 + 每条数据一行, 各列宽度按比例分配
 */
public class TableView extends LinearLayout {

	private Context context;
	private String[] title;
	// 各列宽度(像素)
	private int[] widths;
	// 数据, 每个String[]是一行
	private ArrayList<String[]> list;

	private LinearLayout titleRow;
	private TextView[] titleViews;
	// 数据行容器
	private LinearLayout content;

	private float contentTextSize = 14f;
	private int evenBgRes;
	private int oddBgRes;
	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * @param title 标题
	 * @param cols 各列的比例, 最后一个数是屏幕宽度
	 * @param list 数据
	 */
	public TableView(Context context, String[] title, int[] cols, ArrayList<String[]> list) {
		super(context);
		this.context = context;
		this.title = title;
		this.list = list;
		setOrientation(VERTICAL);
		// Must run before the title cells are built, because createCell reads widths for every
		// cell's layout params.
		widths = computeWidths(title.length, cols);

		// 标题行
		titleRow = new LinearLayout(context);
		titleRow.setOrientation(HORIZONTAL);
		titleViews = new TextView[title.length];
		for (int i = 0; i < title.length; i++) {
			titleViews[i] = createCell(title[i], i, 16f);
			titleRow.addView(titleViews[i]);
		}
		addView(titleRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		content = new LinearLayout(context);
		content.setOrientation(VERTICAL);
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 按比例计算各列宽度; 没有给屏幕宽度时返回null(用layout_weight)
	 */
	private static int[] computeWidths(int count, int[] cols) {
		// cols needs one ratio per title plus the total width; with 3 titles it needs at least 4
		// entries, otherwise every column falls back to weight 1.
		if (cols == null || cols.length <= count) {
			return null;
		}
		int sum = 0;
		for (int i = 0; i < count; i++) {
			sum += cols[i];
		}
		int[] w = new int[count];
		for (int i = 0; i < count; i++) {
			// Integer division rounds down: with 3 titles, cols {1,2,1,480} gives sum 4 and widths
			// 120, 240 and 120; all-zero ratios with 480 give 160 each.
			w[i] = sum > 0 ? cols[count] * cols[i] / sum : cols[count] / count;
		}
		return w;
	}

	private TextView createCell(String text, int column, float size) {
		TextView tv = new TextView(context);
		// A null text shows as an empty cell.
		tv.setText(text == null ? "" : text);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(false);
		tv.setPadding(2, 8, 2, 8);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		LayoutParams lp;
		if (widths != null) {
			lp = new LayoutParams(widths[column], ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			// Zero width with weight 1 splits the row equally among the columns.
			lp = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		}
		tv.setLayoutParams(lp);
		return tv;
	}

	public void setTitleTextColor(int color) {
		for (TextView tv : titleViews) {
			tv.setTextColor(color);
		}
	}

	public void setTitleBackgroundResource(int resid) {
		titleRow.setBackgroundResource(resid);
	}

	public void setTitleTextSize(float size) {
		for (TextView tv : titleViews) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	/**
	 * 内容字体大小, 下次刷新时生效
	 */
	public void setContentTextSize(float size) {
		contentTextSize = size;
	}

	/**
	 * 偶数行/奇数行背景(行号从0开始), 下次刷新时生效
	 */
	public void setItemBackgroundResource(int evenResid, int oddResid) {
		evenBgRes = evenResid;
		oddBgRes = oddResid;
	}

	/**
	 * 行点击监听, position为行号(从0开始, 不含标题行); parent为null
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/**
	 * 数据改变后重建所有数据行
	 */
	public void definedSetChanged() {
		content.removeAllViews();
		// With a null list the table keeps only its title row.
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			content.addView(createRow(list.get(i), i));
		}
	}

	private View createRow(String[] data, final int position) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		// Row 0 uses the even background; a resource id of 0, the default, leaves the row without
		// a background.
		int bg = position % 2 == 0 ? evenBgRes : oddBgRes;
		if (bg != 0) {
			row.setBackgroundResource(bg);
		}
		for (int i = 0; i < title.length; i++) {
			// The cell count follows the titles: missing entries show as empty cells and extra
			// entries in data are ignored.
			String text = data != null && i < data.length ? data[i] : "";
			TextView tv = createCell(text, i, contentTextSize);
			tv.setTextColor(Color.BLACK);
			row.addView(tv);
		}
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a listener set after the rows were built
				// still receives clicks.
				if (onItemClickListener != null) {
					// Position is passed as both position and id, and parent is null, so listeners
					// cannot use the AdapterView argument.
					onItemClickListener.onItemClick(null, v, position, position);
				}
			}
		});
		row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
