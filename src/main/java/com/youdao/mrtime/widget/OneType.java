package com.youdao.mrtime.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.mrtime.Details;
import com.youdao.mrtime.R;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.global.TimeController;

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

		// R.layout.analysis_type must contain a TypeLineChart with id chart and a TextView with id
		// typeText.
		chart = (TypeLineChart) v.findViewById(R.id.chart);
		typeText = (TextView) v.findViewById(R.id.typeText);
	}

	public void setType(Type type) {
		this.type = type;
		// The chart loads data for the global range held by TimeController.
		chart.type(type, TimeController.from(), TimeController.to(),
				TimeController.interval());
		typeText.setText(type.name);
		typeText.setBackgroundColor(type.category.color);
	}

	@Override
	public void onAreaClicked(Chart.Area area) {
		// The clicked area is ignored. Details opens for the current type under "type_key", which
		// is null until setType is called.
		Intent dt = new Intent(getContext(), Details.class);
		dt.putExtra("type_key", type);
		getContext().startActivity(dt);
	}

}
