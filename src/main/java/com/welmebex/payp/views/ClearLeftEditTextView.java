/*
 * EditText that shows a clear icon as its right compound drawable only while it has focus and
 * holds text, and empties itself when a touch is released over that icon. init picks the icon
 * once. The focus and text callbacks then toggle it by swapping only the right drawable and
 * leaving the other three as they are.
 */
package com.welmebex.payp.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除图标的输入框：有内容且有焦点时显示右侧清除图标，点击图标清空内容
 */
public class ClearLeftEditTextView extends EditText {

	// 清除图标
	private Drawable clearDrawable;

	public ClearLeftEditTextView(Context context) {
		super(context);
		init();
	}

	public ClearLeftEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearLeftEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 布局里设置了右侧图标就用它，否则用系统图标
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
			int size = getLineHeight();
			// A drawable given to setCompoundDrawables needs bounds, so the fallback icon is sized
			// to one line of text.
			clearDrawable.setBounds(0, 0, size, size);
		}
		setClearIconVisible(isFocused() && length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		Drawable right = visible ? clearDrawable : null;
		// The drawables are reset only when the right one actually changes, not on every
		// keystroke.
		if (d[2] != right) {
			setCompoundDrawables(d[0], d[1], right, d[3]);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (clearDrawable != null) {
			setClearIconVisible(focused && length() > 0);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调用，此时图标还没有初始化
		if (clearDrawable != null) {
			setClearIconVisible(isFocused() && text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 在清除图标上抬起手指时清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()
				&& event.getX() <= getWidth() - getPaddingRight()) {
			setText("");
		}
		// The event still reaches EditText, so focus and cursor handling run as usual after a
		// clear.
		return super.onTouchEvent(event);
	}

}
