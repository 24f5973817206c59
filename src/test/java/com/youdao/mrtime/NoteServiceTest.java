/*
 * Robolectric tests of the note service account: binding through the Authorize web page, syncing
 * events as chunk notes, sharing from Edit and Analysis, unbinding, the conditions of trySync, and
 * failed logins and syncs. The service takes its folder and user from system properties that the
 * Before method sets, and keeps each note as a JSON file with title and content under the user's
 * notebooks/default folder, which notes() reads back. Background work finishes on other threads,
 * so the helpers poll with until and run the main looper between polls, and sync judges the
 * outcome by the start, finish or failure toasts that Setting shows.
 */
package com.youdao.mrtime;

import static com.youdao.mrtime.IndexTest.HOUR;
import static com.youdao.mrtime.IndexTest.event;
import static com.youdao.mrtime.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.SLConvertor;
import com.youdao.mrtime.data.Type;
import com.youdao.mrtime.data.User;
import com.youdao.mrtime.global.TimeController;
import com.youdao.mrtime.global.TimeUtils;
import com.youdao.mrtime.ynote.Authorize;
import com.youdao.mrtime.ynote.MrTimeClient;
import com.youdao.mrtime.ynote.SyncService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Binding an account of the note service (its stand-in under stubs/), syncing and sharing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteServiceTest {

	/**
	 * Each test gets a fresh empty folder, so notes never carry over between tests.
	 */
	@Rule
	public TemporaryFolder service = new TemporaryFolder();

	/**
	 * Midnight today: recentWeek is midnight six days ago.
	 */
	private final long today = TimeUtils.recentWeek() + 6 * 24 * HOUR;

	@Before
	public void account() {
		// Points the service at this test's folder and user, and clears the events and the bound
		// user, so every test starts unbound.
		System.setProperty("ynote.folder", service.getRoot().getPath());
		System.setProperty("ynote.user", "reader");
		Event.testClear();
		User.setUser(null);
	}

	/**
	 * Polls up to 2400 times, 50 ms apart, about two minutes, running the main looper each round
	 * so results posted back to the UI thread arrive; fails if the condition is still false.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Opens Authorize from Setting's account row and waits for the page that it loads. */
	private static Authorize authorize(Setting setting) throws Exception {
		Screens.click(setting, "Bind a note account");
		Authorize authorize = Screens.follow(setting, Authorize.class);
		WebView web = (WebView) authorize.findViewById(R.id.webview);
		// The authorize page is requested off the UI thread, so the WebView only loads a URL once
		// that request returns.
		until(() -> shadowOf(web).getLastLoadedUrl() != null);
		return authorize;
	}

	/** Hands Setting the result of Authorize once it finishes. */
	private static void answer(Setting setting, Authorize authorize) throws Exception {
		// Waits for Authorize to finish, then passes its result code and data to Setting as if
		// Authorize had returned.
		until(authorize::isFinishing);
		shadowOf(setting).receiveResult(new Intent(setting, Authorize.class),
				shadowOf(authorize).getResultCode(), shadowOf(authorize).getResultIntent());
	}

	/** Binds the account from Setting, playing the WebView's page loads. */
	private static void bind(Setting setting) throws Exception {
		Authorize authorize = authorize(setting);
		WebView web = (WebView) authorize.findViewById(R.id.webview);
		String page = shadowOf(web).getLastLoadedUrl();
		// The page loaded starts with the callback followed by a query, which is where Authorize's
		// WebViewClient looks for the verifier.
		assertTrue(page.startsWith(Authorize.callback + "?"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Plays started and finished for that page and then for the bare callback, the order in
		// which a real page flow reaches the WebViewClient.
		client.onPageStarted(web, page, null);
		client.onPageFinished(web, page);
		client.onPageStarted(web, Authorize.callback, null);
		client.onPageFinished(web, Authorize.callback);
		answer(setting, authorize);
	}

	/** Runs the sync that Setting's row starts until it tells its end; true when it finished. */
	private static boolean sync(Setting setting) throws Exception {
		// Resets toasts so showedToast sees only this sync's messages.
		ShadowToast.reset();
		Application app = RuntimeEnvironment.getApplication();
		// Pops every service started earlier, such as the sync that binding starts, so the next
		// one taken is the one Sync now starts.
		while (shadowOf(app).getNextStartedService() != null)
			;
		Screens.click(setting, "Sync now");
		Intent started = shadowOf(app).getNextStartedService();
		// Runs the captured intent through a real SyncService, whose work then runs on its own
		// worker thread.
		Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
		until(() -> ShadowToast.showedToast("sync finish") || ShadowToast.showedToast("sync failed"));
		assertTrue(ShadowToast.showedToast("sync start"));
		return ShadowToast.showedToast("sync finish");
	}

	private static List<JSONObject> notes() throws Exception {
		List<JSONObject> notes = new ArrayList<JSONObject>();
		// One file per note in the default notebook.
		File[] files = new File(System.getProperty("ynote.folder"), "reader/notebooks/default").listFiles();
		for (File f : files)
			notes.add(new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")));
		return notes;
	}

	@Test
	public void bindRestoreSyncAFreshInstallGetsTheEventsBackOnceAndAnUnreadableNoteFailsTheSync() throws Exception {
		// Two events, today 01:00 to 03:00 and yesterday 16:00 to 23:00, which the test expects in
		// today's chunk.
		Event ev = event(Type.type(0), today + HOUR, today + 3 * HOUR);
		ev.comment("report");
		ev.persist();
		event(Type.type(5), today - 8 * HOUR, today - HOUR);
		Setting setting = SettingTest.setting();
		bind(setting);
		assertEquals("Account bound", ShadowToast.getTextOfLatestToast());
		assertEquals("reader", text(setting, R.id.account));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.unbind).getVisibility());
		// Binding starts a sync at once.
		assertEquals(SyncService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		MrTimeClient.getClient().restoreToken(setting.getSharedPreferences("fresh", Context.MODE_PRIVATE));
		// Rebuilds the bound user from storage; both it and a new call to the service must give
		// reader.
		User.initUser();
		assertEquals("reader", User.getUser().getUserId());
		assertEquals("reader", MrTimeClient.getClient().getUser().getUserId());

		assertTrue(sync(setting));
		List<JSONObject> notes = notes();
		// A chunk is the time in ms divided by 1,000,000,000, about 11.6 days, so only today's
		// chunk holds events and only one note is written.
		int chunk = (int) (today / 1000000000L);
		assertEquals(1, notes.size());
		assertEquals("mrtime-chunk-" + chunk, notes.get(0).getString("title"));
		assertEquals(SLConvertor.jaOfChunk(chunk), notes.get(0).getString("content"));

		// Clears events and user like a fresh install, then binds again.
		Event.testClear();
		User.setUser(null);
		setting = SettingTest.setting();
		bind(setting);
		// The first sync finds today's chunk empty and reads its note back; the second finds local
		// events and writes the note again, which must update it rather than add a second note.
		assertTrue(sync(setting));
		assertTrue(sync(setting));
		List<Event> back = Event.events(0L, Event.ALL);
		// Both events return newest first, with the comment and the start kept.
		assertEquals(2, back.size());
		assertEquals("report", back.get(0).comment());
		assertEquals(today + HOUR, back.get(0).start());
		assertEquals(Type.type(5), back.get(1).type());
		assertEquals(1, notes().size());

		File unreadable = new File(service.getRoot(), "reader/notebooks/default/unreadable");
		// A note titled chunk 0 whose only event has just a start; chunk 0 holds no local events,
		// so the sync reads this note, and the test expects that read to fail the whole sync.
		Files.write(unreadable.toPath(), "{\"title\":\"mrtime-chunk-0\",\"content\":\"[{\\\"start\\\":1}]\"}".getBytes("UTF-8"));
		assertFalse(sync(setting));
	}

	@Test
	public void trySyncNeedsAUserANetworkAndWhileWifiOnlyIsSetWifi() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network, not wifi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// No bound user, so nothing starts.
		SyncService.trySync(app);
		assertNull(shadowOf(app).getNextStartedService());

		User.setUser(new User(new outfox.ynote.open.data.User("{\"user\":\"reader\"}")));
		SyncService.trySync(app);
		// With a user but the wifi-only setting on, mobile is not enough.
		assertNull(shadowOf(app).getNextStartedService());
		// Turning wifi-only off lets the sync start on mobile.
		User.setSyncInWifi(false);
		SyncService.trySync(app);
		// getNextStartedService pops the queue, so each check sees only the latest trySync.
		assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		User.setSyncInWifi(true);
		// Wifi-only on again, now on wifi, so the sync starts.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		SyncService.trySync(app);
		assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// No active network, so nothing starts.
		shadowOf(cm).setActiveNetworkInfo(null);
		SyncService.trySync(app);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void shareFromEditAndAnalysisLeavesNotesWithTheImageAndUnbindClearsTheAccount() throws Exception {
		Event ev = event(Type.type(1), today + HOUR, today + 2 * HOUR);
		// The angle brackets must reach the note HTML-escaped.
		ev.comment("chapter <1>");
		ev.persist();
		Setting setting = SettingTest.setting();
		bind(setting);

		Edit edit = Screens.open(Edit.class, new Intent().putExtra(Event.KEY, ev));
		// Edit's right control shares the event: a note titled with the type name, holding the
		// comment and an uploaded image.
		edit.onNav(edit.findViewById(R.id.right));
		JSONObject note = notes().get(0);
		assertEquals("Study", note.getString("title"));
		String content = note.getString("content");
		assertTrue(content, content.startsWith("<p>chapter &lt;1&gt;</p><img src=\"file:"));
		// Takes the img src out of the content and turns its file: URI into a File.
		File image = new File(java.net.URI.create(content.replaceAll(".*src=\"([^\"]+)\".*", "$1")));
		byte[] jpeg = Files.readAllBytes(image.toPath());
		// 0xFF 0xD8 is the JPEG start-of-image marker, so the uploaded file is a JPEG.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);

		Analysis analysis = Screens.open(Analysis.class, null);
		// Analysis shares the current range: the title is the range's start and end joined by " -
		// ", and the content starts with TimeController's comment.
		analysis.onNav(analysis.findViewById(R.id.right));
		List<JSONObject> notes = notes();
		assertEquals(2, notes.size());
		String title = TimeUtils.ymrhm(TimeController.from()) + " - " + TimeUtils.ymrhm(TimeController.to());
		// The order of listed files isn't fixed, so the note is picked by title.
		JSONObject shared = notes.get(0).getString("title").equals(title) ? notes.get(0) : notes.get(1);
		assertEquals(title, shared.getString("title"));
		assertTrue(shared.getString("content").startsWith("<p>" + TimeController.getComment() + "</p><img"));

		// The account row shows the user; confirming its dialog unbinds, removing the user and its
		// stored entry and showing the bind text again.
		Screens.click(setting, "reader");
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(User.getUser());
		assertNull(User.getSharedPreferences().getString(User.KEY, null));
		assertEquals("Bind a note account", text(setting, R.id.account));
	}

	@Test
	public void aRefusedVerifierOrAnUnreachableServiceFailsTheLoginAndAnUnauthorizedSyncFails() throws Exception {
		Setting setting = SettingTest.setting();
		// newFile makes a plain file, not a folder, so the service can't be reached and Authorize
		// ends cancelled with a login failure.
		System.setProperty("ynote.folder", service.newFile("down").getPath());
		Screens.click(setting, "Bind a note account");
		Authorize down = Screens.follow(setting, Authorize.class);
		answer(setting, down);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(down).getResultCode());
		assertEquals("login failed", ShadowToast.getTextOfLatestToast());
		System.setProperty("ynote.folder", service.getRoot().getPath());

		Authorize authorize = authorize(setting);
		WebView web = (WebView) authorize.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A callback carrying a forged verifier, then the bare callback; the refused verifier must
		// cancel the login and leave no user.
		client.onPageFinished(web, Authorize.callback + "?oauth_verifier=forged");
		client.onPageFinished(web, Authorize.callback);
		answer(setting, authorize);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(authorize).getResultCode());
		assertEquals("login failed", ShadowToast.getTextOfLatestToast());
		assertNull(User.getUser());

		// The token is restored from an empty preferences file while a user is set, and the sync
		// must end in failure with the failed toast.
		MrTimeClient.getClient().restoreToken(setting.getSharedPreferences("fresh", Context.MODE_PRIVATE));
		User.setUser(new User(new outfox.ynote.open.data.User("{\"user\":\"reader\",\"default_notebook\":\"default\"}")));
		assertFalse(sync(setting));
		assertTrue(ShadowToast.showedToast("sync failed"));
	}
}
