/*
 * Turns a month-day pattern, byte counts and byte rates into localized strings, choosing a
 * 1024-based unit and filling a unit string resource with the number.
 */
package app.util;

import android.content.Context;

import com.miui.newmidrive.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FormatUtils {
    public static String formatMonthDay(Context context, long date) {
        SimpleDateFormat monthDayFormat = new SimpleDateFormat();
        // The pattern comes from a string resource, so its layout follows the app's locale
        // resources.
        monthDayFormat.applyPattern(context.getString(R.string.month_day_format));
        return monthDayFormat.format(date);
    }

    public static String formatStorageSize(Context context, long size) {
        String unitSize;
        int unitResId;
        float kb = 1024.0f;
        // The comparison is strictly greater: exactly 1024 stays "1024" bytes, while 1536 becomes
        // "1.50" in kilobytes.
        if (size > kb * kb * kb) {
            unitSize = String.format(Locale.getDefault(), "%1$.2f", size / kb / kb / kb);
            unitResId = R.string.storage_unit_gb;
        } else if (size > kb * kb) {
            unitSize = String.format(Locale.getDefault(), "%1$.2f", size / kb / kb);
            unitResId = R.string.storage_unit_mb;
        } else if (size > kb) {
            unitSize = String.format(Locale.getDefault(), "%1$.2f", size / kb);
            unitResId = R.string.storage_unit_kb;
        } else {
            // Plain bytes print as a whole number without decimals.
            unitSize = size + "";
            unitResId = R.string.storage_unit_b;
        }
        return String.format(context.getString(unitResId), unitSize);
    }

    public static String formatSpeed(Context context, long speed) {
        String unitSize;
        int unitResId;
        float kb = 1024.0f;
        // The MB and GB units start at a tenth of the next unit: 200,000,000 B/s exceeds about
        // 107,374,182 and shows as "0.19" GB.
        if (speed > kb * kb * kb / 10) {
            unitSize = String.format(Locale.getDefault(), "%1$.2f", speed / kb / kb / kb);
            unitResId = R.string.speed_unit_gb;
        } else if (speed > kb * kb / 10) {
            unitSize = String.format(Locale.getDefault(), "%1$.2f", speed / kb / kb);
            unitResId = R.string.speed_unit_mb;
        } else if (speed > kb) {
            unitSize = String.format(Locale.getDefault(), "%1$.2f", speed / kb);
            unitResId = R.string.speed_unit_kb;
        } else {
            unitSize = speed + "";
            unitResId = R.string.speed_unit_b;
        }
        return String.format(context.getString(unitResId), unitSize);
    }
}
