/*
 * Shows and edits one recorded Event passed in the intent: its type, start and end times and
 * comment, plus a line chart and average for its type over the week's window. The type is changed
 * through the Types screen and the times through a picker. Both return in onActivityResult, after
 * which update redraws every field. The comment is written back and the event persisted when the
 * user leaves by the nav bar or back. The right nav button shares a snapshot of the event view.
 */
package com.youdao.mrtime;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Statics;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.dialog.Dialog;
import com.youdao.mrtime.global.TimeController;
import com.youdao.mrtime.global.TimeUtils;
import com.youdao.mrtime.widget.Chart;
import com.youdao.mrtime.widget.NavBar;
import com.youdao.mrtime.widget.TypeLineChart;
import com.youdao.mrtime.ynote.MrTimeClient;

import java.io.IOException;

import outfox.ynote.open.client.YNoteException;

public class Edit extends BaseActivity implements Chart.OnAreaClicked {

	protected static final String toast = "share it to ynote";
	private ImageView type;
	private Event event;
	private EditText comment;
	/**
	 * Holds the id of the time view last tapped, so onActivityResult knows whether the picked time
	 * is the start or the end.
	 */
	private int requestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.edit);
		event = (Event) getIntent().getSerializableExtra(Event.KEY);
		// Without an event there is nothing to show, so the screen closes before any view reads
		// it.
		if (event == null) {
			finish();
			return;
		}
		// Edit always uses the week's window in daily buckets for the chart and the average.
		TimeController.by(TimeController.ITimeUnit.week);
		update(event);
		setUpChart(event);
	}

	/**
	 * Rebinds every field from the event. It runs again after each type or time change so the
	 * text, icon and chart stay in step with the event.
	 */
	private void update(Event ev) {
		NavBar nb = (NavBar) findViewById(R.id.navbar);
		nb.setTitle(ev.type().name);
		type = (ImageView) findViewById(R.id.type);
		type.setImageResource(event.type().icon.drawable);
		comment = (EditText) findViewById(R.id.comment);
		comment.setText(event.comment());
		TextView tv = (TextView) findViewById(R.id.duration);
		tv.setText(ev.durationText());
		TextView tv1 = (TextView) findViewById(R.id.interval_start);
		tv1.setText(TimeUtils.hm(ev.start()));
		TextView tv2 = (TextView) findViewById(R.id.interval_end);
		tv2.setText(TimeUtils.hm(ev.end()));
		TextView tv3 = (TextView) findViewById(R.id.date);
		tv3.setText(TimeUtils.mdy(ev.start()));
		setUpChart(event);
	}

	private void setUpChart(Event ev) {
		TypeLineChart lc = (TypeLineChart) findViewById(R.id.chart);
		// The chart and the average below both read TimeController's from and to, so they describe
		// the same window.
		lc.type(event.type(), TimeController.from(), TimeController.to(), TimeController.interval());
		lc.setOnAreaClickedListener(this);
		TextView avg = (TextView) findViewById(R.id.avg);
		avg.setText(String.format("AVG. %s", TimeUtils.formatDuration(Statics.avg(ev.type(), TimeController.from(), TimeController.to()))));
	}

	public void type(View v) {
		Intent pt = new Intent(this, Types.class);
		startActivityForResult(pt, 0);		
	}
	
	@Override
	protected void onLeft() {
		// Saves before going back. BaseActivity.onLeft calls onBackPressed, which this class also
		// overrides to save.
		save();
		super.onLeft();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		save();
	}
	
	private void save() {
		// Only the comment is read from the screen here, because the type and times were already
		// set on the event as their results came back.
		event.comment(comment.getText().toString());		
		event.persist();		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result from Types carries Type.KEY. A result from the time picker carries "time"
		// instead, and requestId says which end of the interval was being edited. A missing "time"
		// falls back to now.
		if (resultCode == RESULT_OK && data != null) {
			Type type = (Type) data.getSerializableExtra(Type.KEY);
			if (type != null)
				event.type(type);
			else {
				long time = data.getLongExtra("time", System.currentTimeMillis());
				if (R.id.interval_start == requestId)
					event.start(time);
				else if (R.id.interval_end == requestId)
					event.end(time);
			}
			update(event);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRight() {
		View container = findViewById(R.id.event);
		// Snapshot of the event view at its laid-out size over white, shared with the event's
		// comment and type name. A failure only shows a toast.
		Bitmap bitmap = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		container.draw(canvas);		
		try {
			MrTimeClient.getClient().share(bitmap, event.comment(), event.type().name);
		} catch (IOException e) {
			e.printStackTrace();
			L.toast(this, "share failed");
		} catch (YNoteException e) {
			e.printStackTrace();
			L.toast(this, "share failed");
		}
	}

	public void analysis(View v) {
		Intent ana = new Intent(this, Analysis.class);		
		startActivity(ana);
	}
	
	public void share(View v) {
		L.toast(this, toast);
	}

	@Override
	public void onAreaClicked(Chart.Area area) {
		// Opens Analysis on this event's type; Analysis reads Type.KEY and moves its scroll nav
		// there. analysis(View) sends no type, so it shows the overall view instead.
		Intent ana = new Intent(this, Analysis.class);
		ana.putExtra(Type.KEY, event.type());
		startActivity(ana);		
	}

	public void onSetStart(View v) {
		// The tapped view's id is later compared with R.id.interval_start and R.id.interval_end,
		// so these handlers must be wired to views with those ids.
		requestId = v.getId();
		Dialog.pickHM(this, event.start());
	}

	public void onSetEnd(View v) {
		requestId = v.getId();
		Dialog.pickHM(this, event.end());		
	}
}
