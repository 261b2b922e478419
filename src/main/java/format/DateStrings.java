/*
 * Serves localized date word lists, such as month, weekday, era and AM/PM arrays, from the
 * resources of a given context. One shared instance lives in an ArgHolder: its create builds the
 * instance from the context argument, and its update re-reads the resources from a newer argument.
 * Each getter looks its array up again on every call instead of keeping a copy.
 */
package format;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

import res.DateStringIds;
import util.ArgHolder;

public class DateStrings {
    /**
     * Replaced each time the holder runs update, so getters read from the most recently supplied
     * context.
     */
    private Resources resources;
    private static ArgHolder<DateStrings> instance;

    private DateStrings(Context context) {
        updateResources(context);
    }

    public static DateStrings getInstance(Context context) {
        // The holder is built lazily on first use; later calls reuse it and pass it the new
        // context.
        if (instance == null) {
            instance = new ArgHolder<DateStrings>() {
                @Override
                protected DateStrings create(Object arg) {
                    return new DateStrings((Context) arg);
                }

                @Override
                protected void update(DateStrings instance, Object arg) {
                    // The base update runs first, then the resources are refreshed from the new
                    // argument.
                    super.update(instance, arg);
                    instance.updateResources((Context) arg);
                }
            };
        }
        return instance.get(context);
    }

    private void updateResources(Context context) {
        resources = context.getResources();
    }

    public String[] getMonthNames() {
        return resources.getStringArray(DateStringIds.month_names);
    }

    public String[] getMonthNamesShort() {
        return resources.getStringArray(DateStringIds.month_names_short);
    }


    public String[] getWeekdayNames() {
        return resources.getStringArray(DateStringIds.weekday_names);
    }

    public String[] getWeekdayNamesShort() {
        return resources.getStringArray(DateStringIds.weekday_names_short);
    }

    public String[] getAmPmStrings() {
        return resources.getStringArray(DateStringIds.am_pm_strings);
    }

    public String[] getEraNames() {
        return resources.getStringArray(DateStringIds.era_names);
    }


    public String[] getEraNamesShort() {
        return resources.getStringArray(DateStringIds.era_names_short);
    }

    public String[] getDayPeriods() {
        return resources.getStringArray(DateStringIds.day_periods);
    }

    public String[] getTimeZoneNames() {
        return resources.getStringArray(DateStringIds.time_zone_names);
    }

    public String[] getQuarterNames() {
        return resources.getStringArray(DateStringIds.quarter_names);
    }

    /**
     * Taken from the JVM default locale, not from the context or its resources.
     */
    public Locale getLocale() {
        return Locale.getDefault();
    }

    public String[] getRelativeDayNames() {
        return resources.getStringArray(DateStringIds.relative_day_names);
    }

    public String[] getCalendarNames() {
        return resources.getStringArray(DateStringIds.calendar_names);
    }

    public String[] getNumberSymbols() {
        return resources.getStringArray(DateStringIds.number_symbols);
    }

    public String[] getDateFormatNames() {
        return resources.getStringArray(DateStringIds.date_format_names);
    }

    public String[] getTimeFormatNames() {
        return resources.getStringArray(DateStringIds.time_format_names);
    }

    public String[] getDateTimeFormats() {
        return resources.getStringArray(DateStringIds.date_time_formats);
    }

    public String[] getIntervalFormats() {
        return resources.getStringArray(DateStringIds.interval_formats);
    }
}
