/*
 * Builds the type grid. onCreate sets padding, click handling and a fixed cell width, onResume
 * reloads the list and attaches a new adapter, and getView, which that adapter is given through
 * IGetView, draws each cell from the same list. Because clicks and cells both index into list, its
 * order (stored types, then Type.other last) decides what each position returns. The right-hand
 * action opens NewType without waiting for a result.
 */
package com.youdao.mrtime;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.mrtime.common.IGetView;
import com.youdao.mrtime.common.ListDataAdapter;
import com.youdao.mrtime.data.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of all stored types followed by Type.other. Tapping a cell returns that Type under
 * Type.KEY, the same key NewType uses.
 */
public class Types extends BaseActivity
implements IGetView, AdapterView.OnItemClickListener 
{	
	private static final int COLUMN_NUM = 4;
	private static final int COLUMN_PADDING = 10;
	private GridView typeGrid;
	private int cellWidth;
	private List<Type> list;
	private ListDataAdapter<Type> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_type);

		typeGrid = (GridView)findViewById(R.id.grid);
		typeGrid.setPadding(COLUMN_PADDING, COLUMN_PADDING, COLUMN_PADDING, COLUMN_PADDING);
		typeGrid.setOnItemClickListener(this);
		
		// The four columns share the width left after the grid padding, less padding for each
		// cell: on a 1080-pixel display, (1080-20)/4-20 gives 245.
		cellWidth = (getWindowManager().getDefaultDisplay().getWidth() - 2 * COLUMN_PADDING)/COLUMN_NUM - 2 * COLUMN_PADDING;
		list = new ArrayList<Type>();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so the grid matches Type.types() after a return
		// from another screen such as NewType.
		list.clear();
		list.addAll(Type.types());
		list.add(Type.other);
		adapter = ListDataAdapter.createAdapter(list, this);
		typeGrid.setAdapter(adapter);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View typeView;
		// Recycled cells already carry their layout params, so only freshly inflated cells get the
		// cell width.
		if (convertView != null) {
			typeView = convertView;
		} else {
			 typeView = getLayoutInflater().inflate(R.layout.type_cell, parent, false);
			 typeView.setLayoutParams(new AbsListView.LayoutParams(cellWidth, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		Type type = list.get(position);
		
		ImageView iv = (ImageView)typeView.findViewById(R.id.icon);
		iv.setImageResource(type.icon.drawable);
		
		TextView tv = (TextView)typeView.findViewById(R.id.type);
		tv.setText(type.name);
		tv.setSingleLine(true);
		// Long names stay on one line and scroll as a marquee instead of wrapping.
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		return typeView;
	}
	@Override
	protected void onRight() {
		startActivity(new Intent(this, NewType.class));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent type = new Intent();
		// The position maps straight into list, so the last cell returns Type.other.
		type.putExtra(Type.KEY, list.get(position));
		setResult(RESULT_OK, type);
		finish();
	}
}
