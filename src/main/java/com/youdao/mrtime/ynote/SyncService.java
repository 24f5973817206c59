package com.youdao.mrtime.ynote;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.SLConvertor;
import com.youdao.mrtime.data.User;
import com.youdao.mrtime.global.LogCat;
import com.youdao.mrtime.global.MrTime;
import com.youdao.mrtime.ynote.MrTimeClient.SyncListenerManager;

import java.util.Map;

/**
 * Syncs the events with the bound account, off the UI thread. Each chunk of SLConvertor up to now
 * is one JSON note in the default notebook: a chunk with local events is written, and an empty
 * one takes the events of its note.
 */
public class SyncService extends IntentService {

	private static final String CHUNK = "mrtime-chunk-";
	private static final long CHUNK_LENGTH = 1000000000L;

	private LogCat L = LogCat.createInstance(this);

	public SyncService() {
		super("SyncService");
	}

	public static void startSync(Context ctx) {
		ctx.startService(new Intent(ctx, SyncService.class));
	}

	/**
	 * Starts a sync only with a bound user and a network, and only on wifi while syncInWifi is set.
	 */
	public static void trySync(Context ctx) {
		if (User.getUser() != null && MrTime.mrtime().isNetWorkAvailable() && (!User.syncInWifi() || onWifi(ctx)))
			startSync(ctx);
	}

	private static boolean onWifi(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		SyncListenerManager.tell(this, SyncListenerManager.START);
		try {
			MrTimeClient client = MrTimeClient.getClient();
			String notebook = User.getUser().getDefaultNotebook();
			Map<String, String> notes = client.notes(notebook);
			long last = System.currentTimeMillis() / CHUNK_LENGTH;
			for (int chunk = 0; chunk <= last; chunk++) {
				String title = CHUNK + chunk;
				String ja = SLConvertor.jaOfChunk(chunk);
				if (!SLConvertor.isEmptyJSONArray(ja))
					client.write(notebook, notes.get(title), title, ja);
				else if (notes.containsKey(title))
					Event.persist(SLConvertor.events(client.read(notes.get(title))));
			}
			SyncListenerManager.tell(this, SyncListenerManager.FINISH);
		} catch (Exception e) {
			L.e("sync failed", e);
			SyncListenerManager.tell(this, SyncListenerManager.FAILED);
		}
	}
}
