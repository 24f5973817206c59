/*
 * Fills one row of the Details list: set writes a type name, and shows a fraction as a rounded
 * whole percent in the given color, so 0.2 shows "20%".
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.mrtime.R;

/**
 * Row of the Details list: a type's name and its share.
 */
public class DetailItem extends LinearLayout {

	public DetailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Works only after the row's layout has inflated the children with ids type and percent, since
	 * both are looked up here.
	 */
	public void set(String name, float percent, int color) {
		((TextView) findViewById(R.id.type)).setText(name);
		TextView pc = (TextView) findViewById(R.id.percent);
		pc.setText(String.format("%.0f%%", percent * 100));
		pc.setTextColor(color);
	}
}
