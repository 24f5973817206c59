/*
 * Navigation bar that inflates the navbar layout into itself and applies its styled attributes.
 * Left and right set the icons of the two side ImageViews, center swaps the default title for a
 * custom layout, and title sets the text from a resource or a literal string. Once a custom center
 * is inflated, setTitle throws.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.mrtime.R;

/**
 * APP导航栏，支持左右按钮，标题
 * 
 */
public class NavBar extends FrameLayout {
	/**
	 * Default returned by getResourceId when an attribute is missing; no Android resource id is
	 * zero.
	 */
	private static final int NULL = 0;

	public NavBar(Context context) {
		this(context, null);
	}

	public NavBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NavBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(getContext(), R.layout.navbar, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.navbar);

		int right = a.getResourceId(R.styleable.navbar_right, NULL);
		if (right != NULL) {
			ImageView rv = (ImageView) findViewById(R.id.right);
			rv.setImageResource(right);
		}

		int left = a.getResourceId(R.styleable.navbar_left, NULL);
		if (left != NULL) {
			ImageView lv = (ImageView) findViewById(R.id.left);
			lv.setImageResource(left);
		}

		int center = a.getResourceId(R.styleable.navbar_center, NULL);
		if (center != NULL) {
			inflateCenterView(center);
		}

		// Must come after the center check, since inflateCenterView sets customCenter.
		if (!customCenter) {
			int title_resid = a.getResourceId(R.styleable.navbar_title, NULL);
			if (title_resid != NULL) {
				setTitle(title_resid);
			} else {
				String title = a.getString(R.styleable.navbar_title);
				setTitle(title);
			}
		}

		a.recycle();
	}

	public void setTitle(String title) {
		if (customCenter) {
			throw new RuntimeException("costum center view has setted");
		}

		// Expects the first child of the default center container to be a TextView.
		TextView tv = (TextView) ((FrameLayout) findViewById(R.id.center))
				.getChildAt(0);
		tv.setText(title);
	}

	public void setTitle(int resId) {
		setTitle(getResources().getString(resId));
	}

	private boolean customCenter = false;

	private View inflateCenterView(int resId) {
		customCenter = true;
		FrameLayout vs = ((FrameLayout) findViewById(R.id.center));
		vs.removeAllViews();
		return inflate(getContext(), resId, vs);
	}
}
