/*
 * Holds one global reporting window (from, to and a bar interval) in static fields that by()
 * recomputes for a year, month or week. It starts on the week at class load. It also turns the
 * average time in that window into an encouragement message, averaging work for the employee user
 * class and study otherwise.
 */
package com.youdao.mrtime.global;

import com.youdao.mrtime.data.Category;
import com.youdao.mrtime.data.Statics;
import com.youdao.mrtime.data.UserClass;

public class TimeController {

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

    public static String getComment() {
        // Reads the current window, so call by() first to choose the span; any user class other
        // than employee gets the study message.
        return UserClass.uc() == UserClass.employee ?
                commentWork(Statics.avg(Category.work, from(), to())) :
                commentStudy(Statics.avg(Category.study, from(), to()));

    }

    private static String commentWork(long avg) {
        // The average in milliseconds picks one of four messages by bands: under 2 hours, 2 to 4,
        // 4 to 6 and beyond. For example, 3 hours is 10,800,000 ms and falls in the second band.
        return avg < 2 * 3600 * 1000 ? "工作状态不错，继续加油！" :
                (2 * 3600 * 1000 < avg && avg < 4 * 3600 * 1000) ? "你很牛啊，已经超越了很多人了，继续奋斗吧！" :
                (4 * 3600 * 1000 < avg && avg < 6 * 3600 * 1000) ? "超人，你保持这种状态一定会成功的！" :
                        "请记住身体是革命的本钱，你需要的是注意休息！";
    }

    private static String commentStudy(long avg) {
        return avg < 2 * 3600 * 1000 ? "学习状态不错，继续加油！" :
                (2 * 3600 * 1000 < avg && avg < 4 * 3600 * 1000) ? "你很牛啊，已经超越了很多人了，离优等生就一步之遥了！" :
                (4 * 3600 * 1000 < avg && avg < 6 * 3600 * 1000) ? "大师兄，这次考试就靠你了！" :
                        "光学习是不够的，也得学会休息！";
    }
    
    static {
        by(ITimeUnit.week);
    }
    /**
     * Runs once at class load with week, so the getters have a window before any caller picks one.
     * Each window has a fixed length from the start that TimeUtils returns: a week gives to = from
     * + 604,800,000 ms with one-day steps (86,400,000 ms), and a year spans 366 days in weekly
     * steps. An unknown unit leaves the previous window in place.
     */
    public static void by(int timeUnit) {
        sTimeUnit = timeUnit;
        switch (timeUnit) {
            case ITimeUnit.year:
                from = TimeUtils.recentYear();
                // The long literals keep the multiplication from overflowing int.
                to = from + 366L * 24 * 3600 * 1000;
                interval = 7L * 24 * 3600 * 1000;
                break;
            case ITimeUnit.month:
                from = TimeUtils.recentMonth();
                to = from + 30L * 24 * 3600 * 1000;
                interval = 1L * 24 * 3600 * 1000;
                break;
            case ITimeUnit.week:
                from = TimeUtils.recentWeek();
                to = from + 7L * 24 * 3600 * 1000;
                interval = 1L * 24 * 3600 * 1000;
                break;
        }
    }
    
    private static int sTimeUnit;

    /**
     * These constants match the switch cases in by().
     */
    public interface ITimeUnit {
        int year = 0;
        int month = 1;
        int week = 2;
    }
}
