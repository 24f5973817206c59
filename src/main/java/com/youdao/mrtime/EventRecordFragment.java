/*
 * Drives the live recording panel on top of the shared EventRecorder. Tapping the type icon opens
 * Types, and the chosen type either starts a new recording or switches the running one. The stop
 * button stops a running recording, or starts one as Type.other when none is running. The recorder
 * calls back onStart, onTime and onStop, which update the start time, the running duration and the
 * two icons.
 */
package com.youdao.mrtime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.global.EventRecorder;
import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.TimeUtils;
import com.youdao.mrtime.widget.EventIconView;

public class EventRecordFragment extends Fragment implements View.OnClickListener, EventRecorder.IRecordListener{

	private LogCat L = LogCat.createInstance(this);
	private EventIconView start;
	private ImageView stop;
	private TextView duration;
	private TextView startTime;
	private EventRecorder er = EventRecorder.get();
	private Event event;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.event_record, container, false);
		start = (EventIconView) v.findViewById(R.id.start);
		start.drawHalf();
		stop = (ImageView) v.findViewById(R.id.stop);
		duration = (TextView) v.findViewById(R.id.title);
		startTime = (TextView) v.findViewById(R.id.subtitle);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		start.setOnClickListener(this);
		stop.setOnClickListener(this);
		// Registered only after the views exist, since each callback writes to them.
		er.setRecordListener(this);
	}	
	
	@Override
	public void onPause() {
		super.onPause();		
		// Lets the recorder keep its state while the panel is hidden; onResume then rebuilds the
		// display from the recorder's event.
		er.remember();		
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		Event ev = er.event();
		// With no event the duration shows zero. Otherwise it is the time elapsed since the
		// event's start; for example, a start 90 seconds ago gives 90000 ms to format.
		long d = 0;
		if (ev != null) {
			d = System.currentTimeMillis() - ev.start();
			startTime.setText(TimeUtils.hm(ev.start()));
		}		
		duration.setText(TimeUtils.formatDuration(d));		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.start:
				start(start);
				break;
			
			case R.id.stop:
				stop(stop);
				break;

			default:
				break;
		}
	}

	private void start(View v) {
		Intent pt = new Intent(getActivity(), Types.class);
		startActivityForResult(pt, 0);		
	}
	
	private void stop(View v) {
		if (er.hasStarted())
			er.stop();
		else 
			er.start(Type.other);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (resultCode == Activity.RESULT_OK && data != null) {
			Type type = (Type) data.getSerializableExtra(Type.KEY);
			// A pick made while recording changes the type of the running event instead of
			// starting a second one. The icon shows the picked type in both cases.
			if (er.hasStarted())
				er.switchType(type);
			else
				event = er.start(type);
			start.setImageResource(type.icon.drawable);
			L.i("start event : ", event);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStart(Event event) {
		startTime.setText(TimeUtils.hm(event.start()));
		stop.setImageResource(R.drawable.stop);		
	}

	@Override
	public void onStop(Event event) {
		duration.setText(TimeUtils.formatDuration(0L));
		// Clears the recorder after a stop, then resets the panel to its idle look: zero duration,
		// no start time, the others icon, and the start image on the toggle button.
		er.clear();
		startTime.setText(null);
		start.setImageResource(R.drawable.others_icon);
		stop.setImageResource(R.drawable.start);
	}	

	@Override
	public void onTime(Event event, long duration) {
		this.duration.setText(TimeUtils.formatDuration(duration));
	}
}
