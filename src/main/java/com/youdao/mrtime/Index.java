/*
 * Main screen listing the stored events. The list is reloaded on each resume, and events returned
 * by New or reported by the recorder's onStop are appended and re-sorted with Event.COMPARATOR. A
 * tap opens Edit, a long press offers edit or delete through ContextDialog, and the nav buttons
 * lead to Analysis and Setting. On resume, if no user class is stored, a dialog that cannot be
 * cancelled asks for one.
 */
package com.youdao.mrtime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.youdao.mrtime.common.IGetView;
import com.youdao.mrtime.common.ListDataAdapter;
import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.UserClass;
import com.youdao.mrtime.global.EventRecorder;
import com.youdao.mrtime.global.LogCat;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Index extends BaseActivity implements IGetView, AdapterView.OnItemClickListener, EventRecorder.IRecordListener, AdapterView.OnItemLongClickListener{	
	
	ListDataAdapter<Event> adapter;
	/**
	 * getView and the click handlers read this list by position, so it must be the same list last
	 * handed to the adapter, or rows and positions disagree.
	 */
	List<Event> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		setUpEventRecorder();
		// Starts empty so the adapter exists before onResume fills it.
		list = new LinkedList<Event>();
		ListView lv = (ListView) findViewById(R.id.list);
		adapter = ListDataAdapter.createAdapter(list, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		resetData();		
		if (UserClass.uc() == null) {
			InitDialog id = new InitDialog();
			id.show(getSupportFragmentManager(), null);
		}
	}

	private void resetData() {
		// Replaces the field instead of refilling the old list, so the adapter is given the new
		// list right after and both read the same one.
		list = Event.events(0L, Event.ALL);
		// onCreate normally builds the adapter already; this branch builds it when that has not
		// happened.
		if (adapter == null) {
			ListView lv = (ListView) findViewById(R.id.list);
			adapter = ListDataAdapter.createAdapter(list, this);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			lv.setOnItemLongClickListener(this);
		} else {
			adapter.setData(list);
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item layout is inflated only when no row is recycled. The title shows the duration,
		// and the subtitle shows the type name, two spaces, then fmtoText.
		if (convertView == null) 
			convertView = getLayoutInflater().inflate(R.layout.item, parent, false);
		Event ev = list.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(ev.durationText());
		TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
		subtitle.setText(ev.type().name + "  " + ev.fmtoText());
		ImageView icon = (ImageView) convertView.findViewById(R.id.event_indicator);
		icon.setImageResource(ev.type().icon.drawable);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Event ev = list.get(position);
		Intent i = new Intent(this, Edit.class);
		i.putExtra(Event.KEY, ev);
		startActivity(i);
	}

	@Override
	protected void onLeft() {
		Intent i = new Intent(this, Analysis.class);
		startActivity(i);
	}

	@Override
	protected void onRight() {
		Intent i = new Intent(this, Setting.class);
		startActivity(i);		
	}
	
	public void onAdd(View view) {
		Intent i = new Intent(this, New.class);
		startActivityForResult(i, ADD);
	}
	
	/**
	 * Request code for New; onActivityResult accepts a returned event only for this code together
	 * with RESULT_OK.
	 */
	private static final int ADD = 0;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADD && resultCode == RESULT_OK) {
			Event ev = (Event) data.getSerializableExtra(Event.KEY);
			addEvent(ev);			
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private void setUpEventRecorder() {
		EventRecorder.get().setRecordListener(this);
	}

	private void addEvent(Event ev) {
		list.add(ev);
		// Re-sorts after each append so the new event lands in comparator order rather than at the
		// end.
		Collections.sort(list, Event.COMPARATOR);
		adapter.setData(list);		
	}

	@Override
	public void onStart(Event event) {
	}

	@Override
	public void onStop(Event event) {
		// A recording just stopped by the recorder is added to the list without waiting for the
		// next reload.
		addEvent(event);
	}

	@Override
	public void onTime(Event event, long duration) {		
	}

	public static class InitDialog extends DialogFragment implements DialogInterface.OnClickListener
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Not cancelable, so the dialog stays until a class is picked. Item 0 is preselected,
			// but nothing is stored until a tap.
			setCancelable(false);
			return new AlertDialog.Builder(getActivity())
				.setSingleChoiceItems(R.array.user_class, 0, this)
				.setTitle(R.string.user_class)
				.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Index 0 stores employee and index 1 stores student. Any other index dismisses
			// without storing, so onResume asks again next time.
			if (which == 0)
				UserClass.employee.persist();
			else if (1 == which)
				UserClass.student.persist();			
			dismiss();
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		ContextDialog cd = new ContextDialog();		
		Event ev = list.get(position);
		Bundle data = new Bundle();
		data.putSerializable(Event.KEY, ev);
		cd.setArguments(data);
		cd.show(getSupportFragmentManager(), null);
		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}
	
	public static class ContextDialog extends DialogFragment implements DialogInterface.OnClickListener
	{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			setCancelable(false);
			return new AlertDialog.Builder(getActivity())
				.setItems(R.array.do_event, this)
				.setTitle(R.string.operator)
				.setPositiveButton(R.string.cancel, this)				
				.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			LogCat L = LogCat.createInstance(this);
			L.i("click ", which);
			Bundle data = getArguments();		
			// The event comes from the fragment's arguments, which survive the dialog being
			// recreated, rather than from the activity's list.
			Event ev = (Event) data.getSerializable(Event.KEY);
			// Item 0 opens Edit, and item 1 deletes the event and reloads the host's list. The
			// Cancel button reports DialogInterface.BUTTON_POSITIVE, a negative value, so it falls
			// to default.
			switch (which) {
				case 0:				
					Intent i = new Intent(getActivity(), Edit.class);
					i.putExtra(Event.KEY, ev);
					startActivity(i);
					break;
					
				case 1:
					ev.remove();
					((Index) getActivity()).resetData();
					break;

				default:
					break;
			}
		}		
	}	
}
