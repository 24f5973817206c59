/*
 * Checks the data rules under the screens without opening any of them: Event formatting, order,
 * selection and JSON round trips; Statics totals, averages and percentages; TimeController windows
 * and comments; SLConvertor sync chunks; Type lookup; and hit tests and taps on chart areas.
 * Events are made with IndexTest.event and are expected to be stored, since later lookups find
 * them. clean empties the store before each test, so counts and totals start at zero. Times are in
 * milliseconds, built from HOUR and DAY.
 */
package com.youdao.mrtime;

import static com.youdao.mrtime.IndexTest.HOUR;
import static com.youdao.mrtime.IndexTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.SLConvertor;
import com.youdao.mrtime.data.Statics;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.data.UserClass;
import com.youdao.mrtime.global.TimeController;
import com.youdao.mrtime.global.TimeUtils;
import com.youdao.mrtime.widget.Chart;
import com.youdao.mrtime.widget.LineChart;
import com.youdao.mrtime.widget.PieChart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the screens rest on: events, statistics, windows, sync chunks, types and chart hits. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * One day in milliseconds, as 24 of IndexTest.HOUR; 3723000 ms reading 01:02:03 below confirms
	 * the unit.
	 */
	private static final long DAY = 24 * HOUR;

	@Before
	public void clean() {
		// Empties the stored events so each test counts only the events it makes.
		Event.testClear();
	}

	@Test
	public void eventsFormatSortSelectAndTravelAsJson() {
		// durationText does not wrap at a day: 25 hours reads 25:00:00, and 3723000 ms, that is 1
		// h 2 min 3 s, reads 01:02:03.
		Event long_ = event(Type.type(0), 0L, 25 * HOUR);
		assertEquals("25:00:00", long_.durationText());
		Event a = event(Type.type(1), 10 * DAY, 10 * DAY + 3723000L);
		assertEquals("01:02:03", a.durationText());
		Event b = event(Type.type(1), 12 * DAY, 13 * DAY);
		List<Event> sorted = new ArrayList<Event>(Arrays.asList(a, b, long_));
		// COMPARATOR puts later starts first: b at day 12, then a at day 10, then long_ at 0.
		sorted.sort(Event.COMPARATOR);
		assertEquals(Arrays.asList(b, a, long_), sorted);

		// From day 10 to day 12 only a is returned. b, which starts at day 12 itself and ends on
		// day 13, is not.
		assertEquals(1, Event.events(10 * DAY, 12 * DAY).size());
		// Event.ALL as the end leaves the range open, and a type narrows it: a and b are type 1,
		// while long_ of type 0 starts before day 10.
		assertEquals(2, Event.events(10 * DAY, Event.ALL, Type.type(1)).size());
		assertEquals(0, Event.events(10 * DAY, Event.ALL, Type.type(0)).size());

		a.comment("note");
		// The JSON copy keeps start, end, comment and type, but it gets a new id.
		Event back = Event.fromJson(Event.toJson(a));
		assertNotEquals(a.id(), back.id());
		assertEquals(a.start(), back.start());
		assertEquals(a.end(), back.end());
		assertEquals("note", back.comment());
		assertEquals(Type.type(1), back.type());
		// JSON that holds only start, end and type gives null rather than an event, and toJson of
		// null gives an empty string.
		assertNull(Event.fromJson("{\"start\":1,\"end\":2,\"type\":0}"));
		assertEquals("", Event.toJson(null));
	}

	@Test
	public void statisticsCountEventsByStartFromTheWindowsFirstMomentSplitTheRangeAndFollowWrites() {
		long from = 100 * DAY;
		event(Type.type(1), from, from + HOUR);
		event(Type.type(1), from + HOUR, from + 3 * HOUR);
		event(Type.type(2), from + DAY + HOUR, from + DAY + 2 * HOUR);
		// Slots of a day from from to two days and an hour give 3 slots, so a short last slot
		// still counts. The first slot holds the two type 1 events, 1 h + 2 h = 3 h, and the
		// second holds nothing of type 1.
		List<Statics.TypeStatics> study = Statics.statics(Type.type(1), from, from + 2 * DAY + HOUR, DAY);
		assertEquals(3, study.size());
		assertEquals(3 * HOUR, study.get(0).consume());
		assertEquals(0L, study.get(1).consume());

		// Types 1 and 2 share a category, so one two-day window totals 4 h, split 3 h of type 1
		// (3/4) and 1 h of type 2 (1/4).
		List<Statics.CategoryStatics> category = Statics.statics(Type.type(1).category, from, from + 2 * DAY, 2 * DAY);
		assertEquals(4 * HOUR, category.get(0).consume());
		assertEquals(3f / 4, category.get(0).types().get(0).percent(), 1e-6);
		assertEquals(1f / 4, category.get(0).types().get(1).percent(), 1e-6);
		// The category average is per day: 4 h over two days is 2 h. A window of only three hours
		// averages the type's 3 h as one day.
		assertEquals(2 * HOUR, Statics.avg(Type.type(1).category, from, from + 2 * DAY));
		assertEquals(3 * HOUR, Statics.avg(Type.type(1), from, from + 3 * HOUR));

		// This event overlaps the second type 1 event, yet its 3 h is added in full, giving 4 h +
		// 3 h = 7 h. Totals add durations and do not merge overlaps.
		event(Type.type(2), from + 2 * HOUR, from + 5 * HOUR);
		assertEquals(7 * HOUR, Statics.statics(Type.type(1).category, from, from + 2 * DAY, 2 * DAY).get(0).consume());
	}

	@Test
	public void windowsHoldTodayAndTheCommentFollowsTheUserClassAndAverage() {
		long now = System.currentTimeMillis();
		// Each window must hold the current moment. The year window is expected to span exactly
		// 366 days.
		TimeController.by(TimeController.ITimeUnit.year);
		assertTrue(TimeController.from() <= now && now < TimeController.to());
		assertEquals(366 * DAY, TimeController.to() - TimeController.from());
		TimeController.by(TimeController.ITimeUnit.month);
		assertTrue(TimeController.from() <= now && now < TimeController.to());
		// The month window steps by one day.
		assertEquals(DAY, TimeController.interval());
		TimeController.by(TimeController.ITimeUnit.week);
		assertTrue(TimeController.from() <= now && now < TimeController.to());
		// The week window ends seven days after TimeUtils.recentWeek.
		assertEquals(TimeUtils.recentWeek() + 7 * DAY, TimeController.to());

		// With no events, the comment depends only on the persisted user class.
		UserClass.employee.persist();
		assertEquals("工作状态不错，继续加油！", TimeController.getComment());
		// Seven three-hour type 0 events, one each day from the week window's start, add 21 hours
		// and switch the employee comment to another text.
		for (int d = 0; d < 7; d++)
			event(Type.type(0), TimeController.from() + d * DAY + 9 * HOUR, TimeController.from() + d * DAY + 12 * HOUR);
		assertEquals("你很牛啊，已经超越了很多人了，继续奋斗吧！", TimeController.getComment());
		// The same events under the student class give the student's text, so the class picks the
		// set of comments.
		UserClass.student.persist();
		assertEquals("学习状态不错，继续加油！", TimeController.getComment());
	}

	@Test
	public void syncChunksHoldTheEventsEndingInThem() throws Exception {
		// A chunk here is 1e9 ms. The first event lies inside chunk 2. The second starts in chunk
		// 2 but ends in chunk 3, so it is listed only under chunk 3.
		long chunk = 1000000000L;
		event(Type.type(0), 2 * chunk + 10, 2 * chunk + 20);
		event(Type.type(0), 3 * chunk - 10, 3 * chunk + 10);
		String ja = SLConvertor.jaOfChunk(2);
		List<Event> events = SLConvertor.events(ja);
		assertEquals(1, events.size());
		assertEquals(2 * chunk + 10, events.get(0).start());
		assertEquals(3 * chunk + 10, SLConvertor.events(SLConvertor.jaOfChunk(3)).get(0).end());
		// Chunk 4 has no events and null also counts as empty, while chunk 2's array does not.
		assertTrue(SLConvertor.isEmptyJSONArray(SLConvertor.jaOfChunk(4)));
		assertTrue(SLConvertor.isEmptyJSONArray(null));
		assertFalse(SLConvertor.isEmptyJSONArray(ja));
		// An array entry missing fields becomes a null element instead of failing the whole list.
		// A JSON object where an array is expected throws JSONException.
		assertNull(SLConvertor.events("[{\"start\":1}]").get(0));
		try {
			SLConvertor.events("{}");
			fail();
		} catch (JSONException expected) {
		}
	}

	@Test
	public void typeNamesAreUniqueAndUnknownIdsAreRefused() {
		// Sleep is a stored type name and Chess is not.
		assertTrue(Type.exist("Sleep"));
		assertFalse(Type.exist("Chess"));
		try {
			// Reusing an existing name is refused with IllegalArgumentException, whatever the icon
			// and category.
			Type.newType(com.youdao.mrtime.data.Icon.work, Type.type(0).category, "Sleep");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// An id that is not stored throws, while the two negative ids map to the fixed types
			// other and all.
			Type.type(999);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(Type.other, Type.type(-1));
		assertEquals(Type.all, Type.type(-2));
	}

	@Test
	public void chartAreasAreHitByAngleOrRayAndOnlyShortTapsCount() {
		// The oval's centre is (100, 100) with radius 100. Angles grow clockwise from the right,
		// as on Android's canvas, so the sweep covers 45 to 135 degrees. (100, 180), straight
		// below the centre at 90 degrees, is inside. (180, 100) at 0 degrees is outside. The
		// centre itself is outside, and (100, 205) lies past the radius.
		PieChart.Arc arc = new PieChart.Arc(new RectF(0, 0, 200, 200), 45, 90, new Paint());
		assertTrue(arc.contains(100, 180));
		assertFalse(arc.contains(180, 100));
		assertFalse(arc.contains(100, 100));
		assertFalse(arc.contains(100, 205));

		// The band is the rectangle x 0..100, y 50..100: (50, 75) is inside, while points above it
		// or to its right are not.
		LineChart.Polygon band = new LineChart.Polygon(Arrays.asList(new Point(0, 100), new Point(100, 100),
				new Point(100, 50), new Point(0, 50)), new Paint());
		assertTrue(band.contains(50, 75));
		assertFalse(band.contains(50, 25));
		assertFalse(band.contains(150, 75));

		final List<Chart.Area> hits = new ArrayList<Chart.Area>();
		PieChart chart = new PieChart(RuntimeEnvironment.getApplication());
		chart.addArea(arc);
		chart.setOnAreaClickedListener(new Chart.OnAreaClicked() {
			public void onAreaClicked(Chart.Area area) {
				hits.add(area);
			}
		});
		// The down and up are 1 ms apart and both inside the arc. An up moved 9 px in x and 9 px
		// in y still counts as a tap.
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 180, 0));
		chart.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 109, 171, 0));
		assertEquals(1, hits.size());
		chart.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 180, 0));
		// An up moved 10 px along x alone is refused, though it is still inside the arc and closer
		// in straight-line distance than the 9-by-9 move, so the limit is not that distance.
		chart.onTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 110, 180, 0));
		assertEquals(1, hits.size());
	}
}
