/*
 * Robolectric tests of the Edit screen: it shows a stored event's type, times, date, comment and
 * average, takes a new start, type and comment and saves them back under the same id, and a tap on
 * its chart opens Analysis on the event's type. The default time zone is pinned before each test
 * and put back after it, and the time unit is set to a week.
 */
package com.youdao.mrtime;

import static com.youdao.mrtime.IndexTest.HOUR;
import static com.youdao.mrtime.IndexTest.event;
import static com.youdao.mrtime.Screens.image;
import static com.youdao.mrtime.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.TimeZone;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.data.UserClass;
import com.youdao.mrtime.dialog.Dialog;
import com.youdao.mrtime.global.TimeController.ITimeUnit;
import com.youdao.mrtime.global.TimeController;
import com.youdao.mrtime.global.TimeUtils;
import com.youdao.mrtime.widget.TypeLineChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditTest {

	/**
	 * Read when the test object is built, before the Before method changes the zone, so the After
	 * method can put the machine's zone back for later tests.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private long today;

	@Before
	public void clean() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		// The average and the chart in these tests assume a one-week unit.
		TimeController.by(ITimeUnit.week);
		// Midnight today: recentWeek is midnight six days ago.
		today = TimeUtils.recentWeek() + 6 * 24 * HOUR;
		Event.testClear();
		UserClass.employee.persist();
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Passes the event in the Event.KEY extra, as other screens do when they open Edit.
	 */
	private static Edit edit(Event ev) {
		return Screens.open(Edit.class, new Intent().putExtra(Event.KEY, ev));
	}

	@Test
	public void showsTheEventAndKeepsAPickedTypeStartAndComment() {
		// 08:00 to 09:30 is 90 min; the average divides 5400 s by 7 into about 771 s, shown as
		// 00:12:51.
		Event ev = event(Type.type(1), today + 8 * HOUR, today + 9 * HOUR + HOUR / 2);
		ev.comment("chapter 1");
		ev.persist();
		Edit edit = edit(ev);
		assertEquals("Study", Screens.title(edit));
		assertEquals(R.drawable.study_icon, image(edit.getWindow().getDecorView(), R.id.type));
		assertEquals("01:30:00", text(edit, R.id.duration));
		assertEquals("08:00", text(edit, R.id.interval_start));
		assertEquals("09:30", text(edit, R.id.interval_end));
		assertEquals(TimeUtils.mdy(today), text(edit, R.id.date));
		assertEquals("chapter 1", text(edit, R.id.comment));
		// 90 minutes over the 7 days of the week.
		assertEquals("AVG. 00:12:51", text(edit, R.id.avg));

		// The start control opens Dialog for a result; building that Dialog from the same intent
		// and recreating it must still leave one child under its content view.
		edit.findViewById(R.id.interval_start).performClick();
		Dialog turned = Robolectric.buildActivity(Dialog.class, shadowOf(edit).peekNextStartedActivityForResult().intent)
				.setup().recreate().get();
		assertEquals(1, ((ViewGroup) turned.findViewById(android.R.id.content)).getChildCount());
		// Only the start moves to 07:45; the end stays 09:30, so the duration grows to 01:45:00.
		Screens.pickTime(edit, 7, 45);
		assertEquals("01:45:00", text(edit, R.id.duration));
		assertEquals("07:45", text(edit, R.id.interval_start));

		edit.findViewById(R.id.type).performClick();
		// The type picker's answer comes back as a result with the picked type under Type.KEY.
		Screens.answer(edit, new Intent().putExtra(Type.KEY, Type.type(2)));
		assertEquals("Reading", Screens.title(edit));
		assertEquals(R.drawable.read_icon, image(edit.getWindow().getDecorView(), R.id.type));

		((EditText) edit.findViewById(R.id.comment)).setText("chapter 2");
		// The left control saves; the event is read again by id to see what was stored.
		edit.onNav(edit.findViewById(R.id.left));
		Event saved = Event.event(ev.id());
		assertEquals("chapter 2", saved.comment());
		assertEquals(Type.type(2), saved.type());
		// 07:45 today is 7 h plus 45 min of 60,000 ms after midnight.
		assertEquals(today + 7 * HOUR + 45 * 60000, saved.start());

		// Without an event extra Edit has nothing to show and finishes at once.
		assertTrue(Screens.open(Edit.class, new Intent()).isFinishing());
	}

	@Test
	public void aTapOnTheChartOpensAnalysisOnTheType() {
		// A Sport event from 00:30 to 12:30; tapping near the chart's bottom-right corner must
		// start Analysis with that type under Type.KEY, and Analysis opened with that intent shows
		// the single-type view.
		Event ev = event(Type.type(4), today + HOUR / 2, today + 12 * HOUR + HOUR / 2);
		Edit edit = edit(ev);
		TypeLineChart chart = (TypeLineChart) edit.findViewById(R.id.chart);
		float x = chart.getWidth() - 5, y = chart.getHeight() - 3;
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		Intent analysis = shadowOf(edit).getNextStartedActivity();
		assertEquals(Analysis.class.getName(), analysis.getComponent().getClassName());
		assertEquals(Type.type(4), analysis.getSerializableExtra(Type.KEY));
		Analysis shown = Screens.open(Analysis.class, analysis);
		assertEquals(android.view.View.VISIBLE, shown.findViewById(R.id.type).getVisibility());
		assertEquals("Sport", text(shown, R.id.typeText));
	}
}
