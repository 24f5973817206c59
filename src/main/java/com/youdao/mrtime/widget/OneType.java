/*
 * Compound view for one Type. It inflates the analysis_type layout and feeds the type and the
 * TimeController range to its TypeLineChart. It shows the type name on a label coloured with the
 * type's category, and listens for chart clicks to start the Details activity.
 */
package com.youdao.mrtime.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.mrtime.Details;
import com.youdao.mrtime.R;
import com.youdao.mrtime.data.Statics;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.global.TimeController;

import java.util.List;

public class OneType extends FrameLayout implements Chart.OnAreaClicked {

	private TypeLineChart chart;

	private Type type;
	
	private TextView typeText;

	public OneType(Context context) {
		this(context, null);
	}

	public OneType(Context context, AttributeSet attrs) {
		super(context, attrs);

		View v = inflate(getContext(), R.layout.analysis_type, this);

		chart = (TypeLineChart) v.findViewById(R.id.chart);
		typeText = (TextView) v.findViewById(R.id.typeText);
		chart.setOnAreaClickedListener(this);
	}

	public void setType(Type type) {
		this.type = type;
		chart.type(type, TimeController.from(), TimeController.to(),
				TimeController.interval());
		typeText.setText(type.name);
		typeText.setBackgroundColor(type.category.color);
	}

	@Override
	public void onAreaClicked(Chart.Area area) {
		// The clicked area is ignored. Details opens with the current type's statistic over the
		// whole range of TimeController, so setType must have been called.
		List<Statics.TypeStatics> ts = Statics.statics(type, TimeController.from(),
				TimeController.to(), TimeController.to() - TimeController.from());
		// With the whole range as one interval the list holds a single statistic; if the list
		// comes back empty, get(0) throws.
		Statics.BaseStatics.computePercent(ts);
		Intent dt = new Intent(getContext(), Details.class);
		dt.putExtra(Statics.BaseStatics.KEY, ts.get(0));
		getContext().startActivity(dt);
	}

}
