/*
 * Maps a numeric error code to a localized message; only code 11020 has one, and every other code
 * gives null.
 */
package app.util;

import android.content.Context;

import com.miui.newmidrive.R;

public class ErrorMessages {
    public static String getErrorMessage(Context context, int code) {
        if (11020 == code) {
            return context.getString(R.string.error_ppt_to_pdf_algorithm);
        }
        return null;
    }
}
