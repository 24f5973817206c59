/*
 * Lists per-type percentages for a statistics object passed in the intent. A CategoryStatics
 * expands to its types, while a single TypeStatics becomes a one-item list. The adapter asks this
 * activity for each row through getView.
 */
package com.youdao.mrtime;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.youdao.mrtime.common.IGetView;
import com.youdao.mrtime.common.ListDataAdapter;
import com.youdao.mrtime.data.Statics;
import com.youdao.mrtime.widget.DetailItem;
import com.youdao.mrtime.widget.NavBar;

import java.util.LinkedList;
import java.util.List;

public class Details extends BaseActivity implements IGetView{

	private NavBar navbar;
	private ListView lv;
	private List<Statics.TypeStatics> tss;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.details);
		// The extra is required, and the title uses its category's name whichever subclass it is.
		final Statics.BaseStatics bs = (Statics.BaseStatics) getIntent().getSerializableExtra(Statics.BaseStatics.KEY);
		navbar = (NavBar) findViewById(R.id.navbar);
		navbar.setTitle(bs.category.name);
		lv = (ListView) findViewById(R.id.details_list);
		if (bs instanceof Statics.CategoryStatics) {
			Statics.CategoryStatics cs = (Statics.CategoryStatics) bs;
			tss = cs.types();
		} else if (bs instanceof Statics.TypeStatics) {
			tss = new LinkedList<Statics.TypeStatics>();
			tss.add((Statics.TypeStatics) bs);
		}
		lv.setAdapter(ListDataAdapter.createAdapter(tss, this));
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
			convertView = getLayoutInflater().inflate(R.layout.detail_item, parent, false);
		DetailItem di = (DetailItem) convertView;
		di.set(tss.get(position).type.name, tss.get(position).percent(), getResources().getColor(R.color.detail_percent));
		return convertView;
	}
	
}
