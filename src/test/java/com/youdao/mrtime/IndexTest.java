/*
 * Robolectric tests of the Index screen, plus the HOUR constant and the event helper that the
 * other test classes import. They cover the first-start dialog that stores the user class, the
 * list of stored events newest first and its reload on resume, adding an event through New with
 * its start-before-end check, and the long-press menu that edits or removes a row. Every test
 * starts from an empty event store; tests that must not see the first-start dialog persist a user
 * class first.
 */
package com.youdao.mrtime;

import static com.youdao.mrtime.Screens.image;
import static com.youdao.mrtime.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.data.UserClass;
import com.youdao.mrtime.global.TimeUtils;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

	/**
	 * One hour in milliseconds, shared with the other test classes for building event times.
	 */
	static final long HOUR = 3600000L;

	@Before
	public void clean() {
		// Empties the event store so counts and row orders come only from this test's events.
		Event.testClear();
	}

	/**
	 * Builds an event and persists it at once; the event is returned so a test can read its id or
	 * set a comment and persist again.
	 */
	static Event event(Type type, long start, long end) {
		Event ev = Event.newInstance();
		ev.type(type);
		ev.start(start);
		ev.end(end);
		ev.persist();
		return ev;
	}

	private static ListView list(Activity index) {
		return (ListView) index.findViewById(R.id.list);
	}

	/**
	 * Asks the adapter for a new row with no view to reuse, so the row reflects the data as it is
	 * now.
	 */
	private static View row(Activity index, int position) {
		ListView lv = list(index);
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void firstStartShowsIndexAndStoresTheChosenUserClass() {
		Index index = Screens.open(Index.class, null);
		assertEquals("MrTime", Screens.title(index));
		assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.frgmnt) instanceof EventRecordFragment);
		// With no events the total duration reads 00:00:00.
		assertEquals("00:00:00", text(index, R.id.title));
		assertEquals(0, list(index).getCount());

		// No user class is stored yet, so Index shows a dialog that can't be cancelled; picking
		// item 1 stores the student class and closes it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertNull(UserClass.uc());
		shadowOf(dialog).clickOnItem(1);
		assertSame(UserClass.student, UserClass.uc());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void listShowsStoredEventsNewestFirstAndReloadsOnResume() {
		// A stored user class keeps the first-start dialog away, as checked below.
		UserClass.employee.persist();
		long day = TimeUtils.recentWeek();
		// Work 10:00 to 11:30 and Other 12:00 to 13:00; newest first puts Other in row 0 and Work
		// in row 1.
		event(Type.type(0), day + 10 * HOUR, day + 11 * HOUR + HOUR / 2);
		event(Type.other, day + 12 * HOUR, day + 13 * HOUR);
		ActivityController<Index> controller = Robolectric.buildActivity(Index.class).setup();
		Index index = controller.get();
		assertNull(ShadowDialog.getLatestDialog());

		View first = row(index, 0);
		assertEquals("01:00:00", text(first, R.id.title));
		// Subtitles read type name, two spaces, then start -- end in hours and minutes.
		assertEquals("Other  12:00 -- 13:00", text(first, R.id.subtitle));
		assertEquals(R.drawable.others_icon, image(first, R.id.event_indicator));
		View second = row(index, 1);
		assertEquals("01:30:00", text(second, R.id.title));
		assertEquals("Work  10:00 -- 11:30", text(second, R.id.subtitle));
		assertEquals(R.drawable.work_icon, image(second, R.id.event_indicator));

		// Stored after the screen is built; pause and resume must reload, giving 3 rows with the
		// 14:00 Sleep event first.
		event(Type.type(5), day + 14 * HOUR, day + 15 * HOUR);
		controller.pause().resume();
		assertEquals(3, list(index).getCount());
		assertEquals("Sleep  14:00 -- 15:00", text(row(index, 0), R.id.subtitle));
	}

	@Test
	public void addControlOpensNewWhichRefusesAStartNotBeforeTheEndAndSavesToTheList() {
		UserClass.employee.persist();
		Index index = Screens.open(Index.class, null);
		Screens.click(index, "Add event");
		New add = Screens.follow(index, New.class);
		assertEquals("Other", text(add, R.id.type));
		// New starts as type Other with a start one hour before now.
		assertEquals(TimeUtils.ymrhm(System.currentTimeMillis() - HOUR), text(add, R.id.start_time));

		add.findViewById(R.id.type).performClick();
		Screens.answer(add, new Intent().putExtra(Type.KEY, Type.type(2)));
		assertEquals("Reading", text(add, R.id.type));
		add.findViewById(R.id.start_time).performClick();
		Screens.pickTime(add, 10, 0);
		add.findViewById(R.id.end_time).performClick();
		// An end of 09:00 before the 10:00 start, to be refused on save.
		Screens.pickTime(add, 9, 0);
		// The picker changes only hour and minute, so the expected start is today at 10:00.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 10);
		day.set(Calendar.MINUTE, 0);
		assertEquals(TimeUtils.ymrhm(day.getTimeInMillis()), text(add, R.id.start_time));

		add.onNav(add.findViewById(R.id.right));
		// The refusal shows a toast and keeps New open.
		assertEquals("The start must be before the end", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		add.findViewById(R.id.end_time).performClick();
		// 10:00 to 11:30 makes 01:30:00.
		Screens.pickTime(add, 11, 30);
		((android.widget.EditText) add.findViewById(R.id.comment)).setText("chapter 3");
		add.onNav(add.findViewById(R.id.right));
		assertTrue(add.isFinishing());
		// Hands New's result to Index as if New had returned, so the list picks up the saved
		// event.
		shadowOf(index).receiveResult(new Intent(index, New.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals("01:30:00", text(row(index, 0), R.id.title));
		// Events from time 0 on with Event.ALL gives every stored event; the one saved carries the
		// comment.
		assertEquals("chapter 3", Event.events(0L, Event.ALL).get(0).comment());
	}

	@Test
	public void longPressOffersEditAndRemove() {
		UserClass.employee.persist();
		long day = TimeUtils.recentWeek();
		// Work 01:00 to 02:00 and Study 03:00 to 04:00; newest first puts the kept Work event in
		// row 1.
		Event kept = event(Type.type(0), day + HOUR, day + 2 * HOUR);
		event(Type.type(1), day + 3 * HOUR, day + 4 * HOUR);
		Index index = Screens.open(Index.class, null);
		ListView lv = list(index);

		lv.getOnItemLongClickListener().onItemLongClick(lv, row(index, 1), 1, 1);
		// Runs the queued work so the long-press dialog exists before its item is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 of the menu is edit: Edit opens with the kept event's id.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Edit edit = Screens.follow(index, Edit.class);
		assertEquals("Work", Screens.title(edit));
		assertEquals(kept.id(), ((Event) edit.getIntent().getSerializableExtra(Event.KEY)).id());

		lv.getOnItemLongClickListener().onItemLongClick(lv, row(index, 0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 is remove: the Study row goes and only the kept event is stored.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertEquals(1, lv.getCount());
		assertEquals(kept.id(), Event.events(0L, Event.ALL).get(0).id());
	}
}
