/*
 * Robolectric tests of the Analysis screen over one fixed week of events. Each test reaches
 * Analysis the way a user does, from Index's left control, then checks the overall category shares
 * and comment, the two-page pie and line pager with its page marks, the single-type view picked
 * from the type bar or the scroll navigation, the Details screen that a chart tap opens, and how
 * the year, month and day buttons reset TimeController's range and interval. The event store and
 * the user class are rebuilt before every test, so each test sees the same ten hours of data.
 */
package com.youdao.mrtime;

import static com.youdao.mrtime.IndexTest.HOUR;
import static com.youdao.mrtime.IndexTest.event;
import static com.youdao.mrtime.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.youdao.mrtime.data.Category;
import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Icon;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.data.UserClass;
import com.youdao.mrtime.global.TimeController;
import com.youdao.mrtime.global.TimeUtils;
import com.youdao.mrtime.widget.LineChart;
import com.youdao.mrtime.widget.PieChart;
import com.youdao.mrtime.widget.ScrollNav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

	private static final long DAY = 24 * HOUR;

	@Before
	public void week() {
		Event.testClear();
		UserClass.employee.persist();
		// recentWeek is midnight six days ago, so adding six days gives midnight today.
		long today = TimeUtils.recentWeek() + 6 * DAY;
		// Ten hours in all: 5 h of type 0, 2 h each of types 1 and 5, and 1 h of type 8, which the
		// overall test expects as Work 50%, Study 20%, Life 20% and Fun 10%.
		event(Type.type(0), today + HOUR, today + 6 * HOUR);
		event(Type.type(1), today + 7 * HOUR, today + 9 * HOUR);
		event(Type.type(5), today - DAY + HOUR, today - DAY + 3 * HOUR);
		event(Type.type(8), today + 10 * HOUR, today + 11 * HOUR);
	}

	/**
	 * Opens Index, presses its left control and follows the activity that starts, so Analysis gets
	 * the same intent that navigation gives it.
	 */
	private static Analysis analysis() {
		Index index = Screens.open(Index.class, null);
		index.onNav(index.findViewById(R.id.left));
		return Screens.follow(index, Analysis.class);
	}

	/**
	 * A down and an up at the same point, 10 ms apart, so the chart receives one short tap.
	 */
	private static void tap(View chart, float x, float y) {
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Builds the row through the list's adapter, so the text comes from its getView whether or not
	 * the list has laid the row out; the result reads like "Study 100%".
	 */
	private static String row(Details details, int position) {
		ListView lv = (ListView) details.findViewById(R.id.details_list);
		View row = lv.getAdapter().getView(position, null, lv);
		return text(row, R.id.type) + " " + text(row, R.id.percent);
	}

	@Test
	public void overallViewShowsSharesChartsAndCommentWhateverTheNumberOfTypes() {
		// A new Fun type with no events must leave every share as it was.
		Type.newType(Icon.work, Category.fun, "Guitar");
		Analysis analysis = analysis();
		assertEquals(View.VISIBLE, analysis.findViewById(R.id.all).getVisibility());
		assertEquals(View.GONE, analysis.findViewById(R.id.type).getVisibility());
		assertEquals("Work50%", text(analysis, R.id.work));
		assertEquals("Study20%", text(analysis, R.id.study));
		assertEquals("Life20%", text(analysis, R.id.life));
		assertEquals("Fun10%", text(analysis, R.id.fun));
		assertEquals("工作状态不错，继续加油！", text(analysis, R.id.fudge));

		// The views with ids pie and line carry the light circle for the page on show and the dark
		// one for the other, so switching to page 1 swaps them.
		ViewPager pager = (ViewPager) analysis.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(R.drawable.circle_light, shadowOf(analysis.findViewById(R.id.pie).getBackground()).getCreatedFromResId());
		pager.setCurrentItem(1);
		assertEquals(R.drawable.circle_light, shadowOf(analysis.findViewById(R.id.line).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.circle_dark, shadowOf(analysis.findViewById(R.id.pie).getBackground()).getCreatedFromResId());

		// Going back must reuse the Index below through CLEAR_TOP instead of stacking a new one.
		analysis.onNav(analysis.findViewById(R.id.left));
		Intent back = shadowOf(analysis).getNextStartedActivity();
		assertEquals(Index.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aTapOnAPieSliceListsItsCategorysTypesAndTheLineChartRedrawsForANewRange() {
		Analysis analysis = analysis();
		ViewPager pager = (ViewPager) analysis.findViewById(R.id.pager);
		View pie = null;
		LineChart line = null;
		// Children are told apart by class, so the test doesn't depend on the order in which the
		// pager holds its pages.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i) instanceof PieChart)
				pie = pager.getChildAt(i);
			else
				line = (LineChart) pager.getChildAt(i);
		// A point a little up and left of the pie's centre, which the test expects inside the
		// Study slice; Details then lists that category's types, Study with all 2 h and Reading
		// with none.
		tap(pie, pie.getWidth() / 2 - 16, pie.getHeight() / 2 - 12);
		Details details = Screens.follow(analysis, Details.class);
		assertEquals("Study", Screens.title(details));
		assertEquals("Study 100%", row(details, 0));
		assertEquals("Reading 0%", row(details, 1));

		// Gives the line chart the current range again before the tap; a tap near its bottom-right
		// corner must also open Details.
		line.time(TimeController.from(), TimeController.to(), TimeController.interval());
		tap(line, line.getWidth() - 5, line.getHeight() - 3);
		Screens.follow(analysis, Details.class);
	}

	@Test
	public void theTypeBarShowsOneTypeWhoseChartTapOpensItsDetailsAndGoesToTheTypeAskedFor() {
		Analysis analysis = analysis();
		Gallery bar = (Gallery) analysis.findViewById(R.id.gallery);
		// One step past the current position on the type bar selects the first single type, Work;
		// idling the main looper runs the queued selection callback before the checks.
		bar.setSelection(bar.getSelectedItemPosition() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, analysis.findViewById(R.id.type).getVisibility());
		assertEquals("Work", text(analysis, R.id.typeText));

		View chart = analysis.findViewById(R.id.type).findViewById(R.id.chart);
		// The type chart's corner tap opens Details on the shown type, where Work holds all of its
		// own time.
		tap(chart, chart.getWidth() - 5, chart.getHeight() - 3);
		Details details = Screens.follow(analysis, Details.class);
		assertEquals("Work", Screens.title(details));
		assertEquals("Work 100%", row(details, 0));

		// The scroll navigation switches the single-type view to any type, and Type.all brings the
		// overall view back.
		ScrollNav nav = (ScrollNav) analysis.findViewById(R.id.scroll_navbar);
		nav.navTo(Type.type(5));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Type.type(5).name, text(analysis, R.id.typeText));
		nav.navTo(Type.all);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, analysis.findViewById(R.id.all).getVisibility());
	}

	@Test
	public void yearMonthAndDayRegroup() {
		Analysis analysis = analysis();
		// The range starts on the week, kept here to compare after the day button.
		long week = TimeController.from();
		((RadioButton) analysis.findViewById(R.id.year)).setChecked(true);
		// Year: the range begins at recentYear and groups by 7-day intervals.
		assertEquals(7 * DAY, TimeController.interval());
		assertEquals(TimeUtils.recentYear(), TimeController.from());
		((RadioButton) analysis.findViewById(R.id.month)).setChecked(true);
		assertEquals(TimeUtils.recentMonth(), TimeController.from());
		// Month: the range begins at recentMonth and groups by single days.
		assertEquals(DAY, TimeController.interval());
		((RadioButton) analysis.findViewById(R.id.day)).setChecked(true);
		// The day button brings back the week start; all events lie in that week, so Work is still
		// 50%.
		assertEquals(week, TimeController.from());
		assertEquals("Work50%", text(analysis, R.id.work));
	}
}
