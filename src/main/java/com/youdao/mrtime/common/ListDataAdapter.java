package com.youdao.mrtime.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a list of data whose rows are built by an IGetView.
 */
public class ListDataAdapter<T> extends BaseAdapter {

	private List<T> data;
	private final IGetView getView;

	private ListDataAdapter(List<T> data, IGetView getView) {
		this.data = data;
		this.getView = getView;
	}

	public static <T> ListDataAdapter<T> createAdapter(List<T> data, IGetView getView) {
		return new ListDataAdapter<T>(data, getView);
	}

	/**
	 * Swaps the list and refreshes the rows.
	 */
	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView.getView(position, convertView, parent);
	}
}
