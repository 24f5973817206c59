/*
 * Shows the time analysis screen, where a Total view for all types and a OneType view for one type
 * share a FrameLayout and only one is visible at a time. The scroll nav picks the type through
 * navTo. The radio group switches TimeController between year, month and week grouping and then
 * redraws with the remembered type. The right nav button shares a snapshot of the chart area, and
 * the comment line is reread from TimeController after each redraw.
 */
package com.youdao.mrtime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.global.TimeController;
import com.youdao.mrtime.global.TimeUtils;
import com.youdao.mrtime.widget.OneType;
import com.youdao.mrtime.widget.ScrollNav;
import com.youdao.mrtime.widget.Total;
import com.youdao.mrtime.ynote.MrTimeClient;

import java.io.IOException;

import outfox.ynote.open.client.YNoteException;

public class Analysis extends BaseActivity implements ScrollNav.NavTo, RadioGroup.OnCheckedChangeListener{

	/**
	 * This is the last type passed to navTo, Type.all before the first. The year, month and day
	 * handlers redraw the screen with it after changing the grouping.
	 */
	private Type currentType = Type.all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.analysis);
		scrollnav = (ScrollNav) findViewById(R.id.scroll_navbar);	
		// Registered before the intent is read, so a navTo issued by the scroll nav below can
		// reach this activity.
		scrollnav.setNavtoListener(this);
		container = (FrameLayout) findViewById(R.id.container);
		comment = (TextView) findViewById(R.id.fudge);		
		// Both chart views are looked up inside the container, the same view that onRight draws
		// into the shared bitmap.
		all = (Total) container.findViewById(R.id.all);		
		type = (OneType) container.findViewById(R.id.type);
		navrg = (RadioGroup) findViewById(R.id.navbar_radio_group);
		navrg.setOnCheckedChangeListener(this);
		// With no intent, or no Type.KEY extra, the overall view is shown. Otherwise the scroll
		// nav is asked to move to that type.
		Intent i = getIntent();
        if (i == null)
        	onAll();
        else {
        	Type tp = (Type) i.getSerializableExtra(Type.KEY);
        	if (tp == null) 
        		onAll();
        	else             	
        		scrollnav.navTo(tp);
        }
	}
	
	@Override
	protected void onLeft() {
		 Intent list = new Intent(this, Index.class);
		 // FLAG_ACTIVITY_CLEAR_TOP returns to an Index already in the task and closes the
		 // activities above it, instead of stacking a second list.
		 list.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 startActivity(list);
	}
	
	@Override
	protected void onRight() {		
		// Renders the container at its current laid-out size into an ARGB bitmap. The white fill
		// comes first so transparent areas of the views end up white in the shared image.
		Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		container.draw(canvas);
		try {
			// The title is the current window, with from and to each formatted by TimeUtils.ymrhm
			// and joined with " - ". Either exception only logs and shows a toast, and the screen
			// stays as it was.
			MrTimeClient.getClient().share(bitmap, TimeController.getComment(), 
					String.format("%s - %s", TimeUtils.ymrhm(TimeController.from()), TimeUtils.ymrhm(TimeController.to())));
		} catch (IOException e) {
			e.printStackTrace();
			L.toast(this, "share failed");
		} catch (YNoteException e) {
			e.printStackTrace();
			L.toast(this, "share failed");
		}
	}
	
	private void onAll() {
		type.setVisibility(View.GONE);
		all.setVisibility(View.VISIBLE);
		// In a FrameLayout the last child draws on top, so bringing the chosen view forward keeps
		// it above the hidden one.
		all.bringToFront();
		all.update();
		comment.setText(TimeController.getComment());
	}
	
	private void onType(Type type) {
		all.setVisibility(View.GONE);
		this.type.setVisibility(View.VISIBLE);
		this.type.bringToFront();
		this.type.setType(type);		
		comment.setText(TimeController.getComment());
	}

	FrameLayout container;
	private Total all;
	private OneType type;
	private TextView comment;		
	private RadioGroup navrg;
	private ScrollNav scrollnav;
	ViewPager viewPager;

	@Override
	public void navTo(Type type) {
		currentType = type;
		// Type.all selects the overall chart, and every other type goes to the single-type view.
		if (Type.all.equals(type))
			onAll();
		else 
			onType(type);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each grouping button first changes TimeController's unit and then redraws the current
		// type. Any other id is ignored.
		switch (checkedId) {
			case R.id.year:
				byYear();
				break;
				
			case R.id.month:
				byMonth();
				break;
				
			case R.id.day:
				byDay();
				break;

			default:
				break;
		}
	}

	private void byDay() {
		// The day view is the week's window in daily buckets.
		TimeController.by(TimeController.ITimeUnit.week);
		navTo(currentType);
	}

	private void byMonth() {
		TimeController.by(TimeController.ITimeUnit.month);
		navTo(currentType);
	}

	private void byYear() {
		TimeController.by(TimeController.ITimeUnit.year);
		navTo(currentType);
	}

}
