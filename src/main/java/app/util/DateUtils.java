/*
 * Date helpers for file and transfer lists: calendar-day distance, localized relative-time labels,
 * full dates, clock times and mm:ss durations. getRelativeTime picks its label by elapsed time
 * first, then by calendar year via isSameYear, then by day distance via daysBetween, all in the
 * device's default time zone.
 */
package app.util;

import android.content.Context;

import com.miui.newmidrive.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Truncates both instants to local midnight, then divides the gap by 86,400,000 ms and rounds,
     * so a 23- or 25-hour daylight-saving day still counts as 1. Example: 23:50 on one day to
     * 00:10 the next gives 1, although only 20 minutes passed. A negative result means after
     * precedes before.
     */
    public static long daysBetween(long before, long after) {
        Calendar beforeDay = Calendar.getInstance();
        beforeDay.setTimeInMillis(before);

        beforeDay.set(Calendar.HOUR_OF_DAY, 0);
        beforeDay.set(Calendar.MINUTE, 0);
        beforeDay.set(Calendar.SECOND, 0);
        beforeDay.set(Calendar.MILLISECOND, 0);

        Calendar afterDay = Calendar.getInstance();
        afterDay.setTimeInMillis(after);

        afterDay.set(Calendar.HOUR_OF_DAY, 0);
        afterDay.set(Calendar.MINUTE, 0);
        afterDay.set(Calendar.SECOND, 0);
        afterDay.set(Calendar.MILLISECOND, 0);

        return Math.round((afterDay.getTimeInMillis() - beforeDay.getTimeInMillis()) / (24d * 60 * 60 * 1000));
    }

    public static String getFullDate(Context context, long time) {
        SimpleDateFormat formatter = new SimpleDateFormat();
        formatter.applyPattern(context.getString(R.string.year_month_day_format));
        return formatter.format(time);
    }

    /**
     * A timestamp in the future gives a negative duration and so falls into the "just now" case.
     * Example: 150,000 ms ago gives minutes = 2.
     */
    public static String getRelativeTime(Context context, long internServer) {
        long now = System.currentTimeMillis();
        long duration = now - internServer;
        if (duration < 60 * 1000) {
            return context.getString(R.string.just_now);
        } else if (duration >= 60 * 1000 && duration < 60 * 60 * 1000) {
            int minutes = (int) (duration / (60 * 1000));
            return context.getResources().getQuantityString(R.plurals.mins_ago, minutes, minutes);
        } else if (isSameYear(internServer, now)) {
            int days = (int) daysBetween(internServer, now);
            // Same calendar day but at least an hour old: whole hours, truncated, so 3 h 59 min
            // gives 3.
            if (days == 0) {
                int hours = (int) (duration / (60 * 60 * 1000));
                return context.getResources().getQuantityString(R.plurals.hours_ago, hours, hours);
            } else if (days == 1) {
                return context.getString(miuix.hybrid.R.string.yesterday);
            } else if (days >= 2 && days <= 7) {
                return context.getResources().getQuantityString(R.plurals.days_ago, days, days);
            } else {
                SimpleDateFormat format = new SimpleDateFormat();
                format.applyPattern(context.getString(R.string.month_day_format));
                return format.format(internServer);
            }
        } else {
            SimpleDateFormat format = new SimpleDateFormat();
            format.applyPattern(context.getString(R.string.year_month_day_format));
            return format.format(internServer);
        }
    }


    /**
     * Time left in a window of maxTimeMillis that starts at finishTimeMillis; e.g. finished 10,000
     * ms ago with a 60,000 ms window gives 50,000. A finish time now or in the future, or a window
     * already passed, gives 0.
     */
    public static long remainingMillis(long finishTimeMillis, long maxTimeMillis) {
        long currentTimeMillis = System.currentTimeMillis();
        long duration = currentTimeMillis - finishTimeMillis;
        if (duration < maxTimeMillis && duration > 0) {
            return maxTimeMillis - duration;
        } else {
            return 0;
        }
    }

    public static String formatClock(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * The comparison is symmetric, so argument order does not matter.
     */
    public static boolean isSameDay(long current, long pre) {
        Calendar preCal = Calendar.getInstance();
        preCal.setTimeInMillis(current);

        Calendar currentCal = Calendar.getInstance();
        currentCal.setTimeInMillis(pre);

        return preCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR)
                && preCal.get(Calendar.MONTH) == currentCal.get(Calendar.MONTH)
                && preCal.get(Calendar.DAY_OF_MONTH) == currentCal.get(Calendar.DAY_OF_MONTH);
    }

    private static boolean isSameYear(long before, long after) {
        Calendar beforeDay = Calendar.getInstance();
        beforeDay.setTimeInMillis(before);

        Calendar afterDay = Calendar.getInstance();
        afterDay.setTimeInMillis(after);

        return (beforeDay.get(Calendar.YEAR) == afterDay.get(Calendar.YEAR));
    }

    /**
     * The int is read as milliseconds from the epoch and formatted in UTC so no zone offset shifts
     * the minutes; an hour or more wraps, e.g. 3,725,000 ms gives "02:05".
     */
    public static String formatDuration(int duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(new Date(duration));
    }
}
