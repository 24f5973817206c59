package com.youdao.mrtime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.youdao.mrtime.dialog.Dialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Plays the user's and the host's part on the screens. */
class Screens {

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Opens the screen that caller started last, checking that it is the expected one. */
	static <T extends Activity> T follow(Activity caller, Class<T> screen) {
		Intent next = shadowOf(caller).getNextStartedActivity();
		if (!next.getComponent().getClassName().equals(screen.getName()))
			throw new AssertionError("started " + next.getComponent().getClassName());
		return open(screen, next);
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The title in the screen's navbar. */
	static String title(Activity activity) {
		ViewGroup center = (ViewGroup) activity.findViewById(R.id.center);
		return ((TextView) center.getChildAt(0)).getText().toString();
	}

	static int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		View v = found.get(0);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** Hands caller a result of the screen that it started for one. */
	static void answer(Activity caller, Intent data) {
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, data);
	}

	/**
	 * Sets the hour and minute on the time picker that caller opened, and today where it shows a
	 * date, and presses OK.
	 */
	@SuppressWarnings("deprecation")
	static void pickTime(Activity caller, int hour, int minute) {
		IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
		Dialog dialog = open(Dialog.class, asked.intent);
		View picker = dialog.getSupportFragmentManager().findFragmentByTag("PT").getView();
		DatePicker dp = (DatePicker) picker.findViewById(R.id.datePicker);
		Calendar today = Calendar.getInstance();
		if (dp.getVisibility() == View.VISIBLE)
			dp.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
		TimePicker tp = (TimePicker) picker.findViewById(R.id.timePicker);
		tp.setCurrentHour(hour);
		tp.setCurrentMinute(minute);
		picker.findViewById(R.id.ok).performClick();
		shadowOf(caller).receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}
}
