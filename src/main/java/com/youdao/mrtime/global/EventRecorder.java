/*
 * Records one timed event at a time as a process-wide singleton and tells registered listeners
 * when it starts, about once a second while it runs, and when it stops. A Handler drives the tick
 * by re-posting message 0 to itself until stopTicker removes it. remember() saves an in-progress
 * event as JSON in the "EventRecorder" preferences, and the constructor reads it back and resumes
 * it. stop() persists the finished event and wipes those preferences.
 */
package com.youdao.mrtime.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.youdao.mrtime.data.Event;
import com.youdao.mrtime.data.Type;

import java.util.ArrayList;
import java.util.List;

public class EventRecorder {

    /**
     * Notification
     */
    private boolean ticker = false;
    private static Handler handler;
    private SharedPreferences preferences;

    public static EventRecorder get() {
        return instance;
    }

    private static final EventRecorder instance = new EventRecorder();

    private EventRecorder() {
        // Created on the thread that first loads this class, so that thread needs a Looper, and
        // every tick runs there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // ticker is checked again after the listener loop because a listener may call
                // stop() inside onTime; stop() clears the flag, and the second check then keeps
                // another tick from being queued.
                if (ticker) {
                    for (IRecordListener l : listeners) {
                        // Elapsed time is the wall clock minus the event's start; for example, a
                        // start of 10,000 and a current time of 13,500 give 3,500 ms.
                        l.onTime(event, System.currentTimeMillis() - event.start());
                    }
                    if (ticker) {
                        ticker();
                    }
                }
            }
        };
        // start(Event) resumes a restored event without resetting its start time, so elapsed time
        // counts from the original start. The listener list is still empty here, so no onStart is
        // delivered for a restored event.
        preferences = MrTime.mrtime().getSharedPreferences("EventRecorder", Context.MODE_PRIVATE);
        String es = preferences.getString(Event.KEY, null);
        if (!TextUtils.isEmpty(es)) {
            event = Event.fromJson(es);
            start(event);
        }
    }

    /**
     * Recoder
     */
    private Event event;
    private List<IRecordListener> listeners = new ArrayList<IRecordListener>();

    /**
     * Both starts end here: it sets the current event, notifies onStart and queues the first tick
     * one second later.
     */
    private Event start(Event ev) {
        event = ev;
        for (IRecordListener l : listeners) {
            l.onStart(event);
        }
        ticker();
        return event;
    }

    public Event start(Type type) {
        // Only one event may run at a time, so callers should check hasStarted() first.
        if (event != null) {
            throw new RuntimeException("Has started a event : " + event);
        }
        event = Event.newInstance();
        event.start(System.currentTimeMillis());
        event.type(type);
        return start(event);
    }

    public Event stop() {
        if (event != null) {
            // The saved in-progress copy is cleared, so the next launch does not resume a finished
            // event. Listeners receive the event in onStop before the field is nulled. Returns
            // null when nothing is running.
            event.end(System.currentTimeMillis());
            event.persist();
            clear();
            Event event = this.event;
            for (IRecordListener l : listeners) {
                l.onStop(this.event);
            }
            stopTicker();
            this.event = null;
            return event;
        }
        return null;
    }

    public void switchType(Type type) {
        // Requires a running event; with none this throws NullPointerException.
        event.type(type);
    }

    public boolean hasStarted() {
        return event != null;
    }

    public Event event() {
        return event;
    }

    /**
     * Notification
     */
    private void stopTicker() {
        ticker = false;
        // Removes any queued tick, so no onTime arrives after onStop.
        handler.removeMessages(0);
    }

    private void ticker() {
        ticker = true;
        // Each call queues one delayed message, and the handler calls this again after each tick,
        // which gives roughly one onTime per second.
        handler.sendEmptyMessageDelayed(0, 1000);
    }


    /**
     * 持久化
     */
    public void remember() {
        // start() does not save anything itself, so the owner must call this for a running event
        // to survive into a new process.
        preferences.edit().putString(Event.KEY, Event.toJson(event)).commit();
    }

    public void clear() {
        // Clears every key in this preferences file, not only the saved event.
        preferences.edit().clear().commit();
    }

    public static interface IRecordListener {
        void onStart(Event event);

        void onTime(Event current, long current_past);

        void onStop(Event event);
    }

    public void setRecordListener(IRecordListener listener) {
        // Duplicate registrations are ignored. There is no removal, so the singleton keeps every
        // listener referenced.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
