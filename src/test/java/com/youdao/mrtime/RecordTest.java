/*
 * Drives the recording panel of Index through one session: a record starts by picking a type on
 * Types, the timer ticks, the running event changes type, a freshly built EventRecorder reads the
 * record back as a next launch would, and then the record stops and a new one starts. Every step
 * shares one Index, its panel view and the EventRecorder singleton, so the order matters: each
 * assertion rests on the state that the previous click left.
 */
package com.youdao.mrtime;

import static com.youdao.mrtime.Screens.image;
import static com.youdao.mrtime.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.data.UserClass;
import com.youdao.mrtime.global.EventRecorder;
import com.youdao.mrtime.global.TimeUtils;

import java.lang.reflect.Constructor;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The recording panel on Index, from a first start to the next launch. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

	@Test
	public void pickStartsTicksSwitchesRemembersAndStops() throws Exception {
		// Stored before the activity is built, so Index starts with the employee class already
		// set.
		UserClass.employee.persist();
		ActivityController<Index> controller = Robolectric.buildActivity(Index.class).setup();
		Index index = controller.get();
		// The panel is the view of the fragment with id frgmnt, and all button, icon and text
		// lookups go through it.
		View panel = index.getSupportFragmentManager().findFragmentById(R.id.frgmnt).getView();
		EventRecorder er = EventRecorder.get();

		panel.findViewById(R.id.start).performClick();
		assertEquals(Types.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		// Hands Index the result that Types would give for type 0, which is what starts the
		// record.
		Screens.answer(index, new Intent().putExtra(Type.KEY, Type.type(0)));
		assertTrue(er.hasStarted());
		Event running = er.event();
		assertEquals(Type.type(0), running.type());
		assertEquals(TimeUtils.hm(running.start()), text(panel, R.id.subtitle));
		assertEquals(R.drawable.work_icon, image(panel, R.id.start));
		assertEquals(R.drawable.stop, image(panel, R.id.stop));

		// Moving the start back 5000 ms and then idling the main looper for a second lets the
		// panel's timer redraw, so the title reads 00:00:05.
		running.start(System.currentTimeMillis() - 5000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:05", text(panel, R.id.title));

		panel.findViewById(R.id.start).performClick();
		Screens.answer(index, new Intent().putExtra(Type.KEY, Type.type(5)));
		// Picking again while a record runs keeps the same Event object and only changes its type.
		assertEquals(running, er.event());
		assertEquals(Type.type(5), running.type());

		// Pause is expected to write out the running event. The private constructor, opened by
		// reflection, builds a second recorder that must read back type 5 and the same start.
		controller.pause();
		Constructor<EventRecorder> nextLaunch = EventRecorder.class.getDeclaredConstructor();
		nextLaunch.setAccessible(true);
		Event resumed = nextLaunch.newInstance().event();
		assertEquals(Type.type(5), resumed.type());
		assertEquals(running.start(), resumed.start());
		controller.resume();

		// Stopping resets the timer and swaps the icons. The list and the store then hold the one
		// finished event, whose type 5 is named Sleep.
		panel.findViewById(R.id.stop).performClick();
		assertFalse(er.hasStarted());
		assertEquals("00:00:00", text(panel, R.id.title));
		assertEquals(R.drawable.start, image(panel, R.id.stop));
		assertEquals(R.drawable.others_icon, image(panel, R.id.start));
		ListView lv = (ListView) index.findViewById(R.id.list);
		assertEquals(1, lv.getCount());
		assertEquals(1, Event.events(0L, Event.ALL).size());
		assertEquals("Sleep", ((Event) lv.getItemAtPosition(0)).type().name);

		// The stop button now shows start, so it begins a new event of Type.other and turns back
		// to stop.
		panel.findViewById(R.id.stop).performClick();
		assertEquals(Type.other, er.event().type());
		assertEquals(R.drawable.stop, image(panel, R.id.stop));
	}
}
