/*
 * Walks the Setting screen that the right navbar button of Index opens. It covers the account row
 * with no note account bound, switching the user class, the Wi-Fi sync check box, the About
 * dialog, opening Types, leaving the screen, and the feedback mail. setting() persists the
 * employee class before opening Index, so each test starts from Employee.
 */
package com.youdao.mrtime;

import static com.youdao.mrtime.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.User;
import com.youdao.mrtime.data.UserClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	static Setting setting() {
		UserClass.employee.persist();
		Index index = Screens.open(Index.class, null);
		// onNav with the right view is how Index starts Setting, and follow fails unless Setting
		// was the screen started.
		index.onNav(index.findViewById(R.id.right));
		return Screens.follow(index, Setting.class);
	}

	@Test
	public void storesClassAndWifiOnlyShowsAboutAndOpensTypes() {
		Setting setting = setting();
		// With no account bound, the row invites binding, the unbind button is gone and the
		// forward arrow shows.
		assertEquals("Bind a note account", text(setting, R.id.account));
		assertEquals(View.GONE, setting.findViewById(R.id.unbind).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.forword).getVisibility());

		assertEquals("Employee", text(setting, R.id.user_type));
		// Each click on the row flips between Employee and Student and persists the choice, as
		// UserClass.uc() shows; two clicks return to employee.
		Screens.click(setting, "Who are you?");
		assertEquals("Student", text(setting, R.id.user_type));
		assertSame(UserClass.student, UserClass.uc());
		Screens.click(setting, "Who are you?");
		assertSame(UserClass.employee, UserClass.uc());

		CheckBox wifi = (CheckBox) setting.findViewById(R.id.sync_when_wifi);
		// Wi-Fi-only sync is expected to be on at first, and one click turns it off in User.
		assertTrue(wifi.isChecked());
		wifi.performClick();
		assertFalse(User.syncInWifi());

		Screens.click(setting, "About");
		// Idling the main looper lets the About dialog show before ShadowDialog reads the latest
		// one.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("About MrTime", shadowOf(about).getTitle().toString());
		assertTrue(((TextView) about.findViewById(android.R.id.message)).getText().toString().startsWith("MrTime records"));

		Screens.click(setting, "Types");
		Screens.follow(setting, Types.class);
		// The right navbar button on Setting finishes the screen.
		setting.onNav(setting.findViewById(R.id.right));
		assertTrue(setting.isFinishing());
	}

	@Test
	public void feedbackOpensAMailAndLeavesTheEventsAlone() {
		// The events are emptied first, so the final check shows that feedback writes no event.
		Event.testClear();
		Setting setting = setting();
		Screens.click(setting, "Feedback");
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		// Feedback starts a chooser that wraps an ACTION_SENDTO intent with a bare mailto:
		// address.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertTrue(Event.events(0L, Event.ALL).isEmpty());
	}
}
