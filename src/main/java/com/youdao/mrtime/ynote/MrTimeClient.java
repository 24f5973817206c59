package com.youdao.mrtime.ynote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.youdao.mrtime.data.User;
import com.youdao.mrtime.global.FileUtils;
import com.youdao.mrtime.global.MrTime;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import outfox.ynote.open.client.YNoteClient;
import outfox.ynote.open.client.YNoteException;
import outfox.ynote.open.data.Note;

/**
 * The one client of the note service. It holds the OAuth tokens, binds the account, reads and
 * writes the sync notes and shares snapshots.
 */
public class MrTimeClient {

	private static final String ACCESS_TOKEN = "access_token";

	private static final MrTimeClient client = new MrTimeClient();

	public static MrTimeClient getClient() {
		return client;
	}

	private final YNoteClient service = new YNoteClient();
	private String requestToken;
	private String verifier;
	private String accessToken;

	/**
	 * Returns the URL of the page where the user authorizes this app.
	 */
	public String grantRequestToken() throws IOException, YNoteException {
		requestToken = service.grantRequestToken(Authorize.callback);
		return service.getAuthorizeUrl(requestToken);
	}

	public void setVerifier(String verifier) {
		this.verifier = verifier;
	}

	public void grantAccessToken() throws IOException, YNoteException {
		accessToken = service.grantAccessToken(requestToken, verifier);
	}

	public User getUser() throws IOException, YNoteException {
		return new User(service.getUser(accessToken));
	}

	public void persistToken(SharedPreferences sp) {
		sp.edit().putString(ACCESS_TOKEN, accessToken).commit();
	}

	public void restoreToken(SharedPreferences sp) {
		accessToken = sp.getString(ACCESS_TOKEN, null);
	}

	/**
	 * Uploads the bitmap and makes a note titled title, holding the comment and the image, in the
	 * bound user's default notebook.
	 */
	public void share(Bitmap bitmap, String comment, String title) throws IOException, YNoteException {
		File image = new File(MrTime.mrtime().getCacheDir(), "share.jpg");
		FileUtils.saveBitmap(image, bitmap);
		String url = service.uploadResource(accessToken, image);
		String content = String.format("<p>%s</p><img src=\"%s\"/>", TextUtils.htmlEncode(comment), url);
		service.createNote(accessToken, User.getUser().getDefaultNotebook(), new Note(title, content));
	}

	/**
	 * The notebook's notes, path by title.
	 */
	Map<String, String> notes(String notebook) throws IOException, YNoteException {
		Map<String, String> notes = new HashMap<String, String>();
		for (String path : service.listNotes(accessToken, notebook))
			notes.put(service.getNote(accessToken, path).getTitle(), path);
		return notes;
	}

	String read(String path) throws IOException, YNoteException {
		return service.getNote(accessToken, path).getContent();
	}

	/**
	 * Makes the note when path is null, else replaces it.
	 */
	void write(String notebook, String path, String title, String content) throws IOException, YNoteException {
		if (path == null)
			service.createNote(accessToken, notebook, new Note(title, content));
		else
			service.updateNote(accessToken, path, new Note(title, content));
	}

	/**
	 * Carries SyncService's start, finish and failure to the registered listeners, on the UI
	 * thread.
	 */
	public static class SyncListenerManager extends BroadcastReceiver {

		private static final String ACTION = "com.youdao.mrtime.SYNC";
		private static final String STATE = "state";
		static final int START = 0, FINISH = 1, FAILED = 2;

		public interface ISyncListener {
			void onSyncStart();

			void onSyncFailed();

			void onSyncFinish();
		}

		private List<ISyncListener> listeners = new ArrayList<ISyncListener>();

		public void register(Context context) {
			LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(ACTION));
		}

		public void registerSyncListener(ISyncListener listener) {
			if (!listeners.contains(listener))
				listeners.add(listener);
		}

		static void tell(Context context, int state) {
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra(STATE, state));
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra(STATE, FAILED);
			for (ISyncListener l : listeners) {
				if (state == START)
					l.onSyncStart();
				else if (state == FINISH)
					l.onSyncFinish();
				else
					l.onSyncFailed();
			}
		}
	}
}
