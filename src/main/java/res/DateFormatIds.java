/*
 * Gives the generated string resource ids fixed names in one class, so the date formatting code
 * refers to them through here. Each field is a plain alias of the R.string id with the same name
 * and holds no logic. A new pattern needs both the string resource and a field here. A field whose
 * resource is gone fails to compile.
 */
package res;

import com.miui.newmidrive.R;

/**
 * The string resources DateFormatter reads: skeletons (D, T and W stand for the date, time and
 * weekday sub-patterns, every other character is kept) and the sub-patterns, in
 * java.text.SimpleDateFormat syntax.
 */
public final class DateFormatIds {
    /**
     * Date sub-pattern ids, grouped by name prefix into abbreviated, plain and numeric forms, each
     * with the year, month and day combinations its suffix lists.
     */
    public static final int date_abbrev_month = R.string.date_abbrev_month;
    public static final int date_abbrev_month_day = R.string.date_abbrev_month_day;
    public static final int date_abbrev_year_month = R.string.date_abbrev_year_month;
    public static final int date_abbrev_year_month_day = R.string.date_abbrev_year_month_day;
    public static final int date_day = R.string.date_day;
    public static final int date_month = R.string.date_month;
    public static final int date_month_day = R.string.date_month_day;
    public static final int date_numeric_day = R.string.date_numeric_day;
    public static final int date_numeric_month = R.string.date_numeric_month;
    public static final int date_numeric_month_day = R.string.date_numeric_month_day;
    public static final int date_numeric_year = R.string.date_numeric_year;
    public static final int date_numeric_year_month = R.string.date_numeric_year_month;
    public static final int date_numeric_year_month_day = R.string.date_numeric_year_month_day;
    public static final int date_year = R.string.date_year;
    public static final int date_year_month = R.string.date_year_month;
    public static final int date_year_month_day = R.string.date_year_month_day;
    /**
     * Skeleton ids, one per combination of weekday, date, time and zone named in the suffix, plus
     * skeleton_empty for none.
     */
    public static final int skeleton_date = R.string.skeleton_date;
    public static final int skeleton_date_time = R.string.skeleton_date_time;
    public static final int skeleton_date_time_zone = R.string.skeleton_date_time_zone;
    public static final int skeleton_date_zone = R.string.skeleton_date_zone;
    public static final int skeleton_empty = R.string.skeleton_empty;
    public static final int skeleton_time = R.string.skeleton_time;
    public static final int skeleton_time_zone = R.string.skeleton_time_zone;
    public static final int skeleton_weekday = R.string.skeleton_weekday;
    public static final int skeleton_weekday_date = R.string.skeleton_weekday_date;
    public static final int skeleton_weekday_date_time = R.string.skeleton_weekday_date_time;
    public static final int skeleton_weekday_date_time_zone = R.string.skeleton_weekday_date_time_zone;
    public static final int skeleton_weekday_date_zone = R.string.skeleton_weekday_date_zone;
    public static final int skeleton_weekday_time = R.string.skeleton_weekday_time;
    public static final int skeleton_weekday_time_zone = R.string.skeleton_weekday_time_zone;
    public static final int skeleton_weekday_zone = R.string.skeleton_weekday_zone;
    public static final int skeleton_zone = R.string.skeleton_zone;
    /**
     * Time sub-pattern ids in three families (12-hour, 12-hour without the am/pm marker, and
     * 24-hour), each running from the hour alone up to hour, minute, second and millis.
     */
    public static final int time_12h_hour = R.string.time_12h_hour;
    public static final int time_12h_hour_minute = R.string.time_12h_hour_minute;
    public static final int time_12h_hour_minute_second = R.string.time_12h_hour_minute_second;
    public static final int time_12h_hour_minute_second_millis = R.string.time_12h_hour_minute_second_millis;
    public static final int time_12h_no_am_pm_hour = R.string.time_12h_no_am_pm_hour;
    public static final int time_12h_no_am_pm_hour_minute = R.string.time_12h_no_am_pm_hour_minute;
    public static final int time_12h_no_am_pm_hour_minute_second = R.string.time_12h_no_am_pm_hour_minute_second;
    public static final int time_12h_no_am_pm_hour_minute_second_millis = R.string.time_12h_no_am_pm_hour_minute_second_millis;
    public static final int time_24h_hour = R.string.time_24h_hour;
    public static final int time_24h_hour_minute = R.string.time_24h_hour_minute;
    public static final int time_24h_hour_minute_second = R.string.time_24h_hour_minute_second;
    public static final int time_24h_hour_minute_second_millis = R.string.time_24h_hour_minute_second_millis;
    /**
     * Time sub-pattern ids with no hour field, from millis alone up to minute, second and millis.
     */
    public static final int time_millis = R.string.time_millis;
    public static final int time_minute = R.string.time_minute;
    public static final int time_minute_second = R.string.time_minute_second;
    public static final int time_minute_second_millis = R.string.time_minute_second_millis;
    public static final int time_second = R.string.time_second;
    public static final int time_second_millis = R.string.time_second_millis;
    /**
     * Weekday sub-pattern ids, a full form and an abbreviated one.
     */
    public static final int weekday = R.string.weekday;
    public static final int weekday_abbrev = R.string.weekday_abbrev;
}
