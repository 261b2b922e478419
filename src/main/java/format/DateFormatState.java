package format;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * The time DateFormatter is formatting, in a time zone. Fields 20, 21 and 22 are the minute,
 * second and millisecond; format writes the time with a java.text.SimpleDateFormat pattern in the
 * context's locale.
 */
class DateFormatState {
    private final Calendar calendar = Calendar.getInstance();

    /**
     * A null zone means the device's default zone.
     */
    void setTimeZone(TimeZone timeZone) {
        calendar.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
    }

    void setTime(long time) {
        calendar.setTimeInMillis(time);
    }

    int getField(int field) {
        switch (field) {
            case 20:
                return calendar.get(Calendar.MINUTE);
            case 21:
                return calendar.get(Calendar.SECOND);
            case 22:
                return calendar.get(Calendar.MILLISECOND);
            default:
                throw new IllegalArgumentException("unknown field " + field);
        }
    }

    void format(Context context, StringBuilder builder, CharSequence pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern.toString(), context.getResources().getConfiguration().getLocales().get(0));
        format.setTimeZone(calendar.getTimeZone());
        builder.append(format.format(new Date(calendar.getTimeInMillis())));
    }
}
