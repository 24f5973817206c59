/*
 * Keeps a second static reporting window like the one in TimeController, but this one ends at the
 * current time rather than a fixed length later, and a year is stepped in 30-day intervals.
 */
package com.youdao.mrtime.global;

public class UglyController {

    private static long from;

    private static long to;

    private static long interval;

    public static long from() {
        return from;
    }

    public static long to() {
        return to;
    }

    public static long interval() {
        return interval;
    }

    /**
     * Nothing is set until this is called, so the getters return 0 before then. to is captured at
     * call time and goes stale, so call again to refresh it. For a year the step is 30 days
     * (2,592,000,000 ms), and unknown units change nothing.
     */
    public static void by(int timeUnit) {
        switch (timeUnit) {
        case ITimeUnit.year:
            from = TimeUtils.recentYear();
            to = System.currentTimeMillis();
            interval = 30L * 24 * 3600 * 1000;
            break;
        case ITimeUnit.month:
            from = TimeUtils.recentMonth();
            to = System.currentTimeMillis();
            interval = 1L * 24 * 3600 * 1000;
            break;
        case ITimeUnit.week:
            from = TimeUtils.recentWeek();
            to = System.currentTimeMillis();
            interval = 1L * 24 * 3600 * 1000;
            break;
        }
    }

    public interface ITimeUnit {
        int year = 0;
        int month = 1;
        int week = 2;
    }
}
