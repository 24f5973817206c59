/*
 * Settings screen: it shows and toggles the user class, the Wi-Fi-only sync flag and the linked
 * account, and opens type management, a feedback mail, the about box and a manual sync. Account
 * state is drawn by setAccount, which onCreate, the login result and the unbind dialog all call to
 * redraw the account row. Login runs Authorize for a result under RQCODE_AUTH and starts a sync
 * when a User comes back. A manual sync registers this activity with the app's sync listener
 * manager, which then gets a toast for each start, failure or finish callback. Two helpers write
 * or log events as test data.
 */
package com.youdao.mrtime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.data.User;
import com.youdao.mrtime.data.UserClass;
import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.MrTime;
import com.youdao.mrtime.global.TimeUtils;
import com.youdao.mrtime.ynote.Authorize;
import com.youdao.mrtime.ynote.MrTimeClient;
import com.youdao.mrtime.ynote.SyncService;

import java.util.Calendar;
import java.util.List;

public class Setting extends BaseActivity 
implements MrTimeClient.SyncListenerManager.ISyncListener, CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Request code that onActivityResult matches to recognise the Authorize result.
	 */
	private static final int RQCODE_AUTH = 0;
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		setContentView(R.layout.setting);
		// The listener is attached after setChecked, so loading the stored flag does not fire
		// onCheckedChanged and write it back.
		CheckBox cb = (CheckBox) findViewById(R.id.sync_when_wifi);
		cb.setChecked(User.syncInWifi());
		cb.setOnCheckedChangeListener(this);
		// Passing the current class through setUserType both shows its name and persists it again.
		setUserType(UserClass.uc());
		setAccount(User.getUser());
	}
	
	@Override
	protected void onLeft() {
	}

	/**
	 * The right-hand action runs the base class's left-hand behaviour, while onLeft here does
	 * nothing.
	 */
	@Override
	protected void onRight() {
		super.onLeft();
	}

	@SuppressWarnings("unused")
	protected void dumpTestData(View v) {
		Calendar cal = Calendar.getInstance();
		// Month 0 with day 0 is rolled back by the lenient Calendar to the last day of the
		// previous year, so the range starts just before 2012.
		cal.set(2012, 0, 0, 0, 0, 0);
		
		for (Event ev: Event.events(cal.getTimeInMillis(), System.currentTimeMillis())) {
			L.d(ev);
		}
	}
	
	/**
	 * Test data: hours spent on each type, one row per day of the week.
	 * Row 0 is sunday.
	 */
	private static int times[][] = {
			{8,2,2,1,1,8,1,0,0,1},
			{7,1,2,2,1,7,1,1,1,0},
			{8,0,1,2,2,8,2,0,0,0},
			{6,1,2,1,1,7,3,1,1,1},
			{4,2,1,1,2,8,1,2,0,2},
			{2,4,2,2,2,6,0,4,1,1},
			{0,4,3,1,3,6,1,2,2,2}};

	public void genTestData(View v) {
		L.i("gen test data");
		List<Type> ts = Type.types();
		Calendar calt = Calendar.getInstance();
		// One pass for each d from 0 through today's day of the year, and the set calls below
		// place each day in 2012.
		for (int d = 0; d < calt.get(Calendar.DAY_OF_YEAR)+1; d ++) {
			Calendar cal = Calendar.getInstance();
			cal.set(2012, 0, 0, 0, 0, 0);
			cal.set(Calendar.DAY_OF_YEAR, d);
			L.i("gen data of day", d);
			
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, so dw-1 picks rows 0 to 6 of times.
			int dw = cal.get(Calendar.DAY_OF_WEEK);
			
			// A day's events are laid back to back from midnight: each one starts where the last
			// kept one ended.
			long last_start = cal.getTimeInMillis();
			// Column i pairs with the i-th stored type, and the loop stops when either the ten
			// columns or the type list runs out.
			for(int i=0; i<times[0].length && i<ts.size(); i++) {
				Event ev = Event.newInstance();
				ev.start(last_start);
				
				// Adds up to ten minutes either way to the planned hours: a 2 gives between 110
				// and 130 minutes, while a 0 gives a value within ten minutes of zero.
				long dur = times[dw-1][i]*DateUtils.HOUR_IN_MILLIS + getRandom(600000L);
				// Durations of zero or less come only from zero-hour cells; they are skipped and
				// leave last_start unchanged.
				if (dur > 0L) {
					ev.end(ev.start() + dur);
					ev.comment(TimeUtils.mdy(ev.start()));
					L.i(ev.comment());
					ev.type(ts.get(i));
					ev.persist();
					last_start = ev.end();
				}
			}
		}
		
		L.i("gen test date ok");
	}
	
	/**
	 * Returns a value in (-max, max): one draw picks the sign, a second picks the size, and the
	 * cast truncates toward zero.
	 */
	private long getRandom(long max) {
		return (long)(Math.random()<0.5 ? (Math.random()*max) : (-(Math.random()*max)));
	}
	
	public void onUserType(View v) {
		// Any class other than employee switches to employee, so repeated taps alternate between
		// employee and student.
		if (UserClass.uc().equals(UserClass.employee)) {
			setUserType(UserClass.student);
		} else {
			setUserType(UserClass.employee);
		}
	}

	private void setUserType(UserClass uc) {
		TextView ut = (TextView)findViewById(R.id.user_type);
		ut.setText(uc.name);
		uc.persist();
	}

	public void onAccount(View v) {
		// With no user, a tap opens Authorize for a result; with a user, it offers to unbind
		// instead.
		if (User.getUser() == null) {
			Intent login = new Intent(this, Authorize.class);
			startActivityForResult(login, RQCODE_AUTH);
		} else {
			UnbindDialog ud = new UnbindDialog();
			ud.show(getSupportFragmentManager(), null);
		}
	}

	private void setAccount(User user) {
		TextView ac = (TextView)findViewById(R.id.account);
		View unbind = findViewById(R.id.unbind);
		
		// The forward arrow and the unbind control always show in opposite states: the arrow while
		// logged out, unbind while logged in.
		View v = findViewById(R.id.forword);
		if (user == null) {
			ac.setText(R.string.ynote_account);
			unbind.setVisibility(View.GONE);
			v.setVisibility(View.VISIBLE);
		} else {
			ac.setText(user.getUserId());
			unbind.setVisibility(View.VISIBLE);
			v.setVisibility(View.GONE);
		}
	}
	
	public void onType(View v) {
		Intent type = new Intent(this, Types.class);
		startActivity(type);
	}
	
	public void onFeedback(View v) {
		L.i("feedback");
		// The empty mailto URI leaves the recipient open and only the subject is filled; the
		// chooser lets the user pick a mail app.
		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		mail.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		startActivity(Intent.createChooser(mail, getString(R.string.send_fb)));
	}
	
	public void onAbout(View v) {
		AboutDialog ad = new AboutDialog();
		ad.show(getSupportFragmentManager(), null);
	}
	
	public void onSync(View v) {
		// Registration happens on each tap before the sync starts, so the toasts below report its
		// progress.
		MrTime.mrtime().getSyncListenerManager().registerSyncListener(this);
		SyncService.startSync(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case RQCODE_AUTH:
			if (RESULT_OK == resultCode) {
				// The User is read from the extra "user", and a missing one counts as a failed
				// login.
				User user = (User) data.getSerializableExtra("user");
				if(user != null) {
					L.toast(this, R.string.login_successed);
					User.setUser(user);
					setAccount(user);

					// A fresh login starts a sync right away without registering this screen as a
					// listener.
					SyncService.startSync(this);
				} else {
					L.toast(this, "login failed");
				}
			} else {
				L.toast(this, "login failed");
			}
			break;
		default: 
			// Other request codes go to the base class unchanged.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	
	// about dialog
	public static class AboutDialog extends DialogFragment
		implements DialogInterface.OnClickListener
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog d = new AlertDialog.Builder(getActivity())
				.setPositiveButton(R.string.ok, this)
				.setMessage(R.string.about_message)
				.setTitle(R.string.about_mrtime)
				.create();
			return d;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The only button closes the dialog.
			dismiss();
		}
	}
	
	// unbind dialog
	public static class UnbindDialog extends DialogFragment
		implements DialogInterface.OnClickListener 	
	{

		@Override
		public Dialog onCreateDialog (Bundle savedInstanceState) {
			Dialog d = new AlertDialog.Builder(getActivity())
			.setNegativeButton(R.string.cancel, this)
			.setPositiveButton(R.string.unbind, this)
			.setTitle(R.string.unbind_qm)
			.create();
			return d;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button acts; cancel just lets the dialog close.
			if (which == Dialog.BUTTON_POSITIVE) {
				LogCat.createInstance(this).toast(getActivity(), R.string.unbind);
				// Clears the stored user, then redraws the host's account row; the cast below
				// means this dialog must be shown from Setting, as onAccount does.
				User.setUser(null);
				((Setting)getActivity()).setAccount(null);
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Stores the Wi-Fi-only sync preference on every toggle.
		User.setSyncInWifi(isChecked);
	}

	@Override
	public void onSyncStart() {
		L.toast(this, "sync start");
	}

	@Override
	public void onSyncFailed() {
		L.toast(this, "sync failed");
	}

	@Override
	public void onSyncFinish() {
		L.toast(this, "sync finish");
	}
}
