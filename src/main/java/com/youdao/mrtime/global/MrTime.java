/*
 * Application subclass that exposes itself through a static accessor and starts user setup and a
 * sync attempt on creation. It also lazily builds a shared sync listener manager and offers a
 * network check.
 */
package com.youdao.mrtime.global;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youdao.mrtime.data.User;
import com.youdao.mrtime.ynote.MrTimeClient;
import com.youdao.mrtime.ynote.SyncService;

public class MrTime extends Application {

    private static MrTime mrtime;

    public static MrTime mrtime() {
        // Throws until onCreate has run, so static callers during early startup fail loudly
        // instead of receiving null.
        if (mrtime == null) {
            throw new RuntimeException("MrTime has not created");
        }
        return mrtime;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the two startup calls, so anything they reach through mrtime() sees the
        // instance.
        mrtime = this;
        User.initUser();
        SyncService.trySync(this);
    }

    private MrTimeClient.SyncListenerManager syncListenerManager;

    public MrTimeClient.SyncListenerManager getSyncListenerManager() {
        // The manager is built and registered with this Application only on the first request, and
        // later calls return the same one.
        if (syncListenerManager == null) {
            syncListenerManager = new MrTimeClient.SyncListenerManager();
            syncListenerManager.register(this);
        }
        return syncListenerManager;
    }

    public boolean isNetWorkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case is reported
        // as unavailable.
        return (info != null && info.isAvailable());
    }
}
