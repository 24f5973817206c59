/*
 * Endless horizontal navigation across Type values. A Gallery is backed by an adapter that claims
 * Integer.MAX_VALUE items and maps each position, modulo the round size, onto Type.types()
 * followed by Type.all. Every selection is reported to the NavTo listener, and navTo(type) jumps
 * to that type within the round of the current selection.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;

import com.youdao.mrtime.R;
import com.youdao.mrtime.data.Type;

import java.util.ArrayList;
import java.util.List;

public class ScrollNav extends FrameLayout implements AdapterView.OnItemSelectedListener {

	public ScrollNav(Context context) {
		this(context, null);
	}

	public ScrollNav(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Item size in dp; getView scales it by density and adds 0.5 to round, so a density of 1.5
	 * gives 150 by 60 pixels.
	 */
	public final static int ITEM_WIDTH = 100;
	public final static int ITEM_HEIGHT = 40;

	public ScrollNav(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		inflate(getContext(), R.layout.scroll_nav, this);

		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(adapter);
		// This starts near the middle of the huge count so the list can scroll in both directions,
		// on Type.all, the last item of each round, whatever the number of types.
		gallery.setSelection(Integer.MAX_VALUE / 2 / adapter.count * adapter.count - 1);

		gallery.setOnItemSelectedListener(this);

		this.density = getContext().getResources().getDisplayMetrics().density;
	}

	public static interface NavTo {
		void navTo(Type type);
	}

	private NavTo navto;

	public void setNavtoListener(NavTo navto) {
		this.navto = navto;
	}

	public void navTo(Type type) {
		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		// Stays 0 when the type is absent; if there are duplicates, the last match wins.
		int p = 0;
		for (int i = 0; i < adapter.count; i++) {
			if (type.equals(adapter.getItem(i))) {
				p = i;
			}
		}
		// p is the type's index in a round, Type.all included. The selection moves to that index
		// in the round of the current position.
		gallery.setSelection(gallery.getSelectedItemPosition() / adapter.count * adapter.count + p);
	}

	/**
	 * Field initialisers run before the constructor body, so the adapter and its count are ready
	 * when the constructor sets the selection.
	 */
	private NavAdapter adapter = new NavAdapter();

	private float density;

	/**
	 * 一个无限循环的滚动Adapter
	 */
	private class NavAdapter extends BaseAdapter {
		private List<Type> data = new ArrayList<Type>();
		/**
		 * Round size, fixed when the adapter is built.
		 */
		private int count;

		public NavAdapter() {
			for (Type type : Type.types()) {
				data.add(type);
			}

			data.add(Type.all);
			count = data.size();
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position % count);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made on each call; convertView is not reused.
			TextView v = new TextView(getContext());

			Type type = data.get(position % count);
			v.setText(type.name);
			v.setGravity(Gravity.CENTER);

			v.setLayoutParams(new Gallery.LayoutParams((int) (ITEM_WIDTH
					* density + 0.5f), (int) (ITEM_HEIGHT * density + 0.5f)));

			return v;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (navto != null) {
			// Positions map back to types modulo the round size, so any of the huge positions
			// resolves to a type.
			navto.navTo((Type) adapter.getItem(position));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
