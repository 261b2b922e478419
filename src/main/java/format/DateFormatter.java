/*
 * Builds a localized date and time string from a bit set of display flags. formatInto fills in a
 * 12- or 24-hour choice when the caller gave neither, then loads a skeleton string chosen by which
 * weekday, date, time and zone groups are set. Each 'D', 'T' or 'W' in the skeleton is replaced by
 * a date, time or weekday pattern resource that the flags select, and other characters are copied
 * as they are. A pooled DateFormatState then renders the combined pattern into the caller's
 * builder.
 */
package format;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.TimeZone;

import res.DateFormatIds;
import util.Pools;

public class DateFormatter {
    // FORMAT FLAGS

    private static final int PATTERN_SHOW_MILLISECOND = 0x0001;
    /**
     * Each flag is one bit, so flags combine with |; PATTERN_TIME (0x000F) is millisecond, second,
     * minute and hour together, and PATTERN_DATE (0x0380) is day, month and year, leaving weekday
     * out.
     */
    private static final int PATTERN_SHOW_SECOND = 0x0002;
    private static final int PATTERN_SHOW_MINUTE = 0x0004;
    private static final int PATTERN_SHOW_HOUR = 0x0008;
    /**
     * When both clock bits are set, getTimePatternResId tests the 12-hour bit first, so 12-hour
     * wins.
     */
    private static final int PATTERN_12HOUR = 0x0010;
    private static final int PATTERN_24HOUR = 0x0020;
    /**
     * Read only in the 12-hour branch; other time patterns ignore it.
     */
    private static final int PATTERN_NO_AM_PM = 0x0040;
    private static final int PATTERN_SHOW_DAY = 0x0080;
    private static final int PATTERN_SHOW_MONTH = 0x0100;
    private static final int PATTERN_SHOW_YEAR = 0x0200;
    private static final int PATTERN_SHOW_WEEKDAY = 0x0400;
    private static final int PATTERN_SHOW_TIME_ZONE = 0x0800;
    private static final int PATTERN_ABBREV_MONTH = 0x1000;
    private static final int PATTERN_ABBREV_DOW = 0x2000;
    /** Omit trailing time fields whose value is zero. */
    private static final int PATTERN_BRIEF_TIME = 0x4000;
    /**
     * Checked before PATTERN_ABBREV_MONTH in getDatePatternResId, so with both set the numeric
     * patterns are used.
     */
    private static final int PATTERN_NUMERIC_DATE = 0x8000;

    /** The mask for all time bits. */
    private static final int PATTERN_TIME = 0x000F;
    /** The mask for all date bits. */
    private static final int PATTERN_DATE = 0x0380;

    /**
     * formatInto acquires one state per call and sets its zone and time before use, so no values
     * carry over from an earlier caller.
     */
    private static final Pools.Pool<DateFormatState> formatterPool = Pools.create(new Pools.PoolFactory<DateFormatState>() {
        @Override
        public DateFormatState create() {
            return new DateFormatState();
        }
    }, 1);

    /**
     * Writes into a pooled StringBuilder with no time zone and returns a String of its own.
     */
    public static String formatDateTime(Context context, long time, int flags) {
        StringBuilder builder = Pools.getStringBuilderPool().acquire();
        // toString must run before the builder is released, because once back in the pool another
        // caller may reuse and overwrite it.
        String str = formatInto(context, builder, time, flags, null).toString();
        Pools.getStringBuilderPool().release(builder);
        return str;
    }

    /**
     * Format time into a string according to the flags.
     *
     * @param context where to find the strings and other settings
     * @param builder where the formatted time is to be written
     * @param time the time value to be formatted into a string
     * @param flags flags to control the format
     * @param timeZone instance to display time zone
     * @return the formatted string (the "builder" value)
     * @throws IllegalArgumentException if the parameter is invalid
     */
    public static StringBuilder formatInto(Context context, StringBuilder builder, long time, int flags, TimeZone timeZone) {
        // With neither clock bit set, the system 12/24-hour setting decides; for example, flags
        // 0x0008 become 0x0028 when the device uses 24-hour time.
        if ((flags & PATTERN_12HOUR) == 0 && (flags & PATTERN_24HOUR) == 0) {
            flags |= DateFormat.is24HourFormat(context)
                    ? PATTERN_24HOUR
                    : PATTERN_12HOUR;
        }
        // The skeleton depends only on which groups are present; for example, SHOW_WEEKDAY |
        // SHOW_DAY | SHOW_HOUR selects skeleton_weekday_date_time.
        String fmt = context.getString(getDateSkeletonResId(flags));
        StringBuilder format = Pools.getStringBuilderPool().acquire();
        DateFormatState tool = formatterPool.acquire();
        tool.setTimeZone(timeZone);
        // The time must be set before the loop, because the 'T' case reads the state's fields to
        // decide what brief time may drop.
        tool.setTime(time);
        int N = fmt.length();
        int res;
        for (int i = 0; i < N; i++) {
            char c = fmt.charAt(i);
            // Each placeholder becomes a whole sub-pattern from resources; the appended text is
            // not scanned again for placeholders.
            switch (c) {
                case 'D':
                    res = getDatePatternResId(flags);
                    break;
                case 'T':
                    res = getTimePatternResId(tool, flags);
                    break;
                case 'W':
                    res = getWeekdayResId(flags);
                    break;
                default:
                    format.append(c);
                    continue;
            }
            String subPattern = context.getString(res);
            format.append(subPattern);
        }
        // The assembled pattern, not the skeleton, is what gets rendered, and the caller's builder
        // is also the return value.
        tool.format(context, builder, format);
        Pools.getStringBuilderPool().release(format);
        formatterPool.release(tool);
        return builder;
    }

    /**
     * There are three families, checked in order: numeric, abbreviated month, then full. Within
     * each family the day, month and year bits choose the id; for example, SHOW_YEAR | SHOW_MONTH
     * alone gives the year-month id.
     */
    private static int getDatePatternResId(int flags) {
        if ((flags & PATTERN_NUMERIC_DATE) == PATTERN_NUMERIC_DATE) {
            if ((flags & PATTERN_SHOW_YEAR) == PATTERN_SHOW_YEAR) {
                if ((flags & PATTERN_SHOW_MONTH) == PATTERN_SHOW_MONTH) {
                    return (flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY
                            ? DateFormatIds.date_numeric_year_month_day
                            : DateFormatIds.date_numeric_year_month;
                }
                // Year plus day without month also lands here, so the day is not shown.
                return DateFormatIds.date_numeric_year;
            }
            if ((flags & PATTERN_SHOW_MONTH) == PATTERN_SHOW_MONTH) {
                return (flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY
                        ? DateFormatIds.date_numeric_month_day
                        : DateFormatIds.date_numeric_month;
            }
            if ((flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY) {
                return DateFormatIds.date_numeric_day;
            }
        } else if ((flags & PATTERN_ABBREV_MONTH) == PATTERN_ABBREV_MONTH) {
            if ((flags & PATTERN_SHOW_YEAR) == PATTERN_SHOW_YEAR) {
                if ((flags & PATTERN_SHOW_MONTH) == PATTERN_SHOW_MONTH) {
                    return (flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY
                            ? DateFormatIds.date_abbrev_year_month_day
                            : DateFormatIds.date_abbrev_year_month;
                }
                // Year without month, and day alone below, use the same ids as the full family, so
                // abbreviation only changes patterns that show a month.
                return DateFormatIds.date_year;
            }
            if ((flags & PATTERN_SHOW_MONTH) == PATTERN_SHOW_MONTH) {
                return (flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY
                        ? DateFormatIds.date_abbrev_month_day
                        : DateFormatIds.date_abbrev_month;
            }
            if ((flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY) {
                return DateFormatIds.date_day;
            }
        } else {
            if ((flags & PATTERN_SHOW_YEAR) == PATTERN_SHOW_YEAR) {
                if ((flags & PATTERN_SHOW_MONTH) == PATTERN_SHOW_MONTH) {
                    return (flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY
                            ? DateFormatIds.date_year_month_day
                            : DateFormatIds.date_year_month;
                }
                return DateFormatIds.date_year;
            }
            if ((flags & PATTERN_SHOW_MONTH) == PATTERN_SHOW_MONTH) {
                return (flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY
                        ? DateFormatIds.date_month_day
                        : DateFormatIds.date_month;
            }
            if ((flags & PATTERN_SHOW_DAY) == PATTERN_SHOW_DAY) {
                return DateFormatIds.date_day;
            }
        }
        // Thrown when none of day, month or year is set while the skeleton still asks for 'D'.
        throw new IllegalArgumentException("no any time date");
    }

    /**
     * Picks one of sixteen skeletons from four yes/no tests: weekday bit, any date bit, any time
     * bit and the zone bit. With none set it returns skeleton_empty instead of throwing.
     */
    private static int getDateSkeletonResId(int flags) {
        if ((flags & PATTERN_SHOW_WEEKDAY) == PATTERN_SHOW_WEEKDAY) {
            if ((flags & PATTERN_DATE) != 0) {
                return ((flags & PATTERN_TIME) != 0)
                        ? ((flags & PATTERN_SHOW_TIME_ZONE) == PATTERN_SHOW_TIME_ZONE ? DateFormatIds.skeleton_weekday_date_time_zone : DateFormatIds.skeleton_weekday_date_time)
                        : ((flags & PATTERN_SHOW_TIME_ZONE) == PATTERN_SHOW_TIME_ZONE ? DateFormatIds.skeleton_weekday_date_zone : DateFormatIds.skeleton_weekday_date);
            } else {
                return ((flags & PATTERN_TIME) != 0)
                        ? ((flags & PATTERN_SHOW_TIME_ZONE) == PATTERN_SHOW_TIME_ZONE ? DateFormatIds.skeleton_weekday_time_zone : DateFormatIds.skeleton_weekday_time)
                        : ((flags & PATTERN_SHOW_TIME_ZONE) == PATTERN_SHOW_TIME_ZONE ? DateFormatIds.skeleton_weekday_zone : DateFormatIds.skeleton_weekday);
            }
        } else {
            if ((flags & PATTERN_DATE) != 0) {
                return ((flags & PATTERN_TIME) != 0)
                        ? ((flags & PATTERN_SHOW_TIME_ZONE) == PATTERN_SHOW_TIME_ZONE ? DateFormatIds.skeleton_date_time_zone : DateFormatIds.skeleton_date_time)
                        : ((flags & PATTERN_SHOW_TIME_ZONE) == PATTERN_SHOW_TIME_ZONE ? DateFormatIds.skeleton_date_zone : DateFormatIds.skeleton_date);
            } else {
                return ((flags & PATTERN_TIME) != 0)
                        ? ((flags & PATTERN_SHOW_TIME_ZONE) == PATTERN_SHOW_TIME_ZONE ? DateFormatIds.skeleton_time_zone : DateFormatIds.skeleton_time)
                        : ((flags & PATTERN_SHOW_TIME_ZONE) == PATTERN_SHOW_TIME_ZONE ? DateFormatIds.skeleton_zone : DateFormatIds.skeleton_empty);
            }
        }
    }

    /**
     * flags is a local copy, so bits cleared for brief time change only the time choice and not
     * the skeleton or the date.
     */
    private static int getTimePatternResId(DateFormatState formatTool, int flags) {
        // Brief time: drop trailing time fields whose value is zero.
        if ((flags & PATTERN_BRIEF_TIME) == PATTERN_BRIEF_TIME
                && ((flags & PATTERN_SHOW_MILLISECOND) != PATTERN_SHOW_MILLISECOND || formatTool.getField(22) == 0)
                && ((flags & (PATTERN_SHOW_SECOND | PATTERN_SHOW_MINUTE | PATTERN_SHOW_HOUR)) != 0)) {
            // A field is dropped only while a larger field stays shown. Milliseconds need second,
            // minute or hour; seconds need minute or hour; minutes need hour. So at least one
            // field always remains, and fields 22, 21 and 20 of the state supply the zero tests.
            flags &= ~PATTERN_SHOW_MILLISECOND;
            if (((flags & PATTERN_SHOW_SECOND) != PATTERN_SHOW_SECOND || formatTool.getField(21) == 0)
                    && ((flags & (PATTERN_SHOW_MINUTE | PATTERN_SHOW_HOUR)) != 0)) {
                flags &= ~PATTERN_SHOW_SECOND;
                // Example: HOUR | MINUTE | SECOND | BRIEF_TIME | 24HOUR with fields 21 and 20 both
                // zero clears SECOND and then MINUTE, giving time_24h_hour. If field 20 is
                // non-zero, it stops at time_24h_hour_minute.
                if (formatTool.getField(20) == 0 && (flags & PATTERN_SHOW_HOUR) != 0) {
                    flags &= ~PATTERN_SHOW_MINUTE;
                }
            }
        }

        // A smaller field counts only when every larger one is shown; for example, HOUR | SECOND
        // without MINUTE yields the hour-only pattern.
        if ((flags & PATTERN_SHOW_HOUR) == PATTERN_SHOW_HOUR) {
            if ((flags & PATTERN_12HOUR) == PATTERN_12HOUR) {
                if ((flags & PATTERN_NO_AM_PM) == PATTERN_NO_AM_PM) {
                    return (flags & PATTERN_SHOW_MINUTE) == PATTERN_SHOW_MINUTE
                            ? ((flags & PATTERN_SHOW_SECOND) == PATTERN_SHOW_SECOND
                            ? ((flags & PATTERN_SHOW_MILLISECOND) == PATTERN_SHOW_MILLISECOND
                            ? DateFormatIds.time_12h_no_am_pm_hour_minute_second_millis
                            : DateFormatIds.time_12h_no_am_pm_hour_minute_second)
                            : DateFormatIds.time_12h_no_am_pm_hour_minute)
                            : DateFormatIds.time_12h_no_am_pm_hour;
                } else {
                    return (flags & PATTERN_SHOW_MINUTE) == PATTERN_SHOW_MINUTE
                            ? ((flags & PATTERN_SHOW_SECOND) == PATTERN_SHOW_SECOND
                            ? ((flags & PATTERN_SHOW_MILLISECOND) == PATTERN_SHOW_MILLISECOND
                            ? DateFormatIds.time_12h_hour_minute_second_millis
                            : DateFormatIds.time_12h_hour_minute_second)
                            : DateFormatIds.time_12h_hour_minute)
                            : DateFormatIds.time_12h_hour;
                }
            } else {
                // 24-hour patterns have no AM/PM variant, so PATTERN_NO_AM_PM is not consulted
                // here.
                return (flags & PATTERN_SHOW_MINUTE) == PATTERN_SHOW_MINUTE
                        ? ((flags & PATTERN_SHOW_SECOND) == PATTERN_SHOW_SECOND
                        ? ((flags & PATTERN_SHOW_MILLISECOND) == PATTERN_SHOW_MILLISECOND
                        ? DateFormatIds.time_24h_hour_minute_second_millis
                        : DateFormatIds.time_24h_hour_minute_second)
                        : DateFormatIds.time_24h_hour_minute)
                        : DateFormatIds.time_24h_hour;
            }
        } else {
            // Without the hour, the largest shown field leads; minutes ignore milliseconds unless
            // seconds are also shown.
            if ((flags & PATTERN_SHOW_MINUTE) == PATTERN_SHOW_MINUTE) {
                return (flags & PATTERN_SHOW_SECOND) == PATTERN_SHOW_SECOND
                        ? ((flags & PATTERN_SHOW_MILLISECOND) == PATTERN_SHOW_MILLISECOND
                        ? DateFormatIds.time_minute_second_millis
                        : DateFormatIds.time_minute_second)
                        : DateFormatIds.time_minute;
            } else {
                if ((flags & PATTERN_SHOW_SECOND) == PATTERN_SHOW_SECOND) {
                    return (flags & PATTERN_SHOW_MILLISECOND) == PATTERN_SHOW_MILLISECOND
                            ? DateFormatIds.time_second_millis
                            : DateFormatIds.time_second;
                }
            }
            if ((flags & PATTERN_SHOW_MILLISECOND) == PATTERN_SHOW_MILLISECOND) {
                return DateFormatIds.time_millis;
            }
        }
        // Reached only when none of the four time bits is set.
        throw new IllegalArgumentException("no any time date");
    }


    private static int getWeekdayResId(int flags) {
        return (flags & PATTERN_ABBREV_DOW) == PATTERN_ABBREV_DOW
                ? DateFormatIds.weekday_abbrev
                : DateFormatIds.weekday;
    }
}
