/*
 * Shows a date-and-time picker, or a time-only picker, as a fragment inside this activity and
 * returns the chosen moment to the caller. Callers use pickTime or pickHM, which start the
 * activity for a result with an initial time. onCreate reads the mode and adds a PickTime
 * fragment. The fragment's OK button puts the time in milliseconds under the extra "time" with
 * RESULT_OK and finishes the activity.
 */
package com.youdao.mrtime.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.youdao.mrtime.BaseActivity;
import com.youdao.mrtime.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class Dialog extends BaseActivity {
    private static final String sDoWhat = "do_what",
            sInitTime = "init_time", sPickTime = "pick_time",
            sPickHM = "pick_hm";
    /**
     * Both modes use the same code, so the caller's onActivityResult cannot tell them apart by
     * request code.
     */
    private static int requestCode = 1;

    public static void pickTime(Activity ctx, long time) {
        callWhat(ctx, sPickTime, time);
    }

    public static void pickHM(Activity ctx, long time) {
        callWhat(ctx,sPickHM,time);
    }

    private static void callWhat(Activity ctx, String what, long time){
        Intent i = new Intent(ctx, Dialog.class);
        i.putExtra(sDoWhat, what);
        i.putExtra(sInitTime, time);
        ctx.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its picker back from the fragment manager.
        if (savedInstanceState != null)
            return;
        String dw = getIntent().getStringExtra(sDoWhat);
        // A missing initial time falls back to the current time.
        long time = getIntent().getLongExtra(sInitTime, System.currentTimeMillis());
        // Both recognized modes share one fragment, which reads the mode itself. Any other or
        // missing mode finishes at once without setting a result, so the caller gets
        // RESULT_CANCELED.
        if (sPickTime.equals(dw))
            showPickTime(dw, time);
        else if(sPickHM.equals(dw))
            showPickTime(dw, time);
        else
            finish();
    }

    private void showPickTime(String what, long time) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        PickTime pt = new PickTime();
        Bundle bd = new Bundle();
        bd.putString(sDoWhat, what);
        bd.putLong(sInitTime, time);
        pt.setArguments(bd);
        // Added with a container id under tag PT, so it is embedded in the activity's content view
        // rather than shown as a floating dialog.
        ft.add(android.R.id.content, pt, "PT");
        ft.commit();
    }

    public static class PickTime extends DialogFragment implements View.OnClickListener {
        private DatePicker dp;
        private TimePicker tp;

        @SuppressWarnings({"deprecation", "rawtypes"})
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.pick_time, container, false);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(getArguments().getLong(sInitTime));

            dp = (DatePicker) v.findViewById(R.id.datePicker);
            // Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is needed here
            // or in onClick.
            dp.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), null);
            Class c = dp.getClass();
            try {
                // Reads the picker's private year spinner field by reflection in order to hide it.
                // If the field is absent, the exception is printed and the year stays visible.
                Field f = c.getDeclaredField("mYearSpinner");
                f.setAccessible(true);
                LinearLayout ll = (LinearLayout) f.get(dp);
                ll.setVisibility(View.GONE);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }


            // In hour-minute mode the date picker is only hidden. It keeps the initial date, and
            // onClick still uses it.
            if (sPickHM.equals(getArguments().getString(sDoWhat))) {
                dp.setVisibility(View.GONE);
            }

            tp = (TimePicker) v.findViewById(R.id.timePicker);
            // The 24-hour view matches HOUR_OF_DAY, which runs from 0 to 23.
            tp.setIs24HourView(true);
            tp.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            tp.setCurrentMinute(cal.get(Calendar.MINUTE));
            v.findViewById(R.id.ok).setOnClickListener(this);
            return v;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v) {
            Calendar cal = Calendar.getInstance();
            // Seconds and milliseconds are set to zero. Year, month, day, hour and minute all
            // come from the pickers.
            cal.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(),
                    tp.getCurrentHour(), tp.getCurrentMinute(), 0);
            cal.set(Calendar.MILLISECOND, 0);
            // For example, if the initial time is some day at 09:30:45 and the user picks 14:05 in
            // hour-minute mode, the result is that same day at 14:05:00.000.
            long time = cal.getTimeInMillis();
            Intent ti = new Intent();
            ti.putExtra("time", time);
            // The result is set on the hosting activity, which then finishes and hands it back to
            // the activity that started it.
            getActivity().setResult(RESULT_OK, ti);
            getActivity().finish();
        }
    }
}
