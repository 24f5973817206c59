/*
 * Creates a new event by hand. The event starts as Type.other spanning the last hour up to now.
 * Tapping the type or either time opens Types or a time picker, and onActivityResult applies the
 * result according to which view was tapped. The right nav button validates and persists the
 * event, then returns it to the caller under Event.KEY.
 */
package com.youdao.mrtime;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.dialog.Dialog;
import com.youdao.mrtime.global.TimeUtils;

public class New extends BaseActivity implements View.OnClickListener{

	private TextView type;
	private TextView start;
	private TextView end;
	private EditText comment;
	private Event event;
	/**
	 * Id of the view last tapped; onActivityResult switches on it rather than on the request code.
	 */
	private int request = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_event);
		event = Event.newInstance();
		type = (TextView) findViewById(R.id.type);
		type.setOnClickListener(this);
		start = (TextView) findViewById(R.id.start_time);
		start.setOnClickListener(this);
		end = (TextView) findViewById(R.id.end_time);
		end.setOnClickListener(this);
		comment = (EditText) findViewById(R.id.comment);
		
		event.type(Type.other);
		// One hour is 60 * 60 * 1000 = 3,600,000 ms, so a screen opened at 11:00 defaults to 10:00
		// through 11:00.
		event.start(System.currentTimeMillis() - 60 * 60 * 1000);
		event.end(System.currentTimeMillis());
		type.setText(event.type().name);
		start.setText(TimeUtils.ymrhm(event.start()));
		end.setText(TimeUtils.ymrhm(event.end()));
	}
	
	@Override
	protected void onRight() {
		// A type is required; the check fails if Types returned no Type.KEY.
		if (event.type() == null) {
			L.toast(this, R.string.must_pick_type);
		} else if (TextUtils.isEmpty(start.getText())) {
			L.toast(this, R.string.must_set_start);
		} else if (TextUtils.isEmpty(end.getText())) {
			L.toast(this, R.string.must_set_end);
		} else if (event.start() >= event.end()) {
			L.toast(this, R.string.start_lt_end);
		} else {
			String cm = comment.getText().toString();
			event.comment(cm);
			event.persist();
			Intent e = new Intent();
			e.putExtra(Event.KEY, event);
			setResult(RESULT_OK, e);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		request = v.getId();
		switch (v.getId()) {
		
		case R.id.type:
				Intent pt = new Intent(this, Types.class);
				startActivityForResult(pt, 0);			
				break;
				
		case R.id.start_time:
				// The picker opens at a fixed default, an hour ago for the start and now for the
				// end, not at the event's current values.
				Dialog.pickTime(this, System.currentTimeMillis() - 60 * 60 * 1000);
				break;
				
		case R.id.end_time:
				Dialog.pickTime(this, System.currentTimeMillis());
				break;

		default:
			break;
		}
	}
	
	@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			if (resultCode != RESULT_OK)
				super.onActivityResult(requestCode, resultCode, data);
			else {
				switch (request) {
				case R.id.type:
					event.type((Type) data.getSerializableExtra(Type.KEY));
					type.setText(event.type().name);
					break;
					
				case R.id.start_time:
					// A missing "time" extra falls back to the moment the result arrives.
					event.start(data.getLongExtra("time", System.currentTimeMillis()));
					start.setText(TimeUtils.ymrhm(event.start()));
					break;
					
				case R.id.end_time:
					event.end(data.getLongExtra("time", System.currentTimeMillis()));
					end.setText(TimeUtils.ymrhm(event.end()));
					break;

				default:
					break;
				}
			}
		}	
}
