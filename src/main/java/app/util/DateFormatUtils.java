/*
 * Formats epoch milliseconds as short-style date or date-time text in the default locale;
 * formatTimestamp gives the same text as formatDateTime.
 */
package app.util;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    public static String formatDate(long date) {
        // A new formatter is built on each call, so no formatter instance is shared across
        // threads.
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(new Date(date));
    }

    public static String formatDateTime(long dateTime) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT,
                DateFormat.SHORT, Locale.getDefault()).format(new Date(dateTime));
    }

    public static String formatTimestamp(long timeInMillis) {
        return formatDateTime(timeInMillis);
    }

}
