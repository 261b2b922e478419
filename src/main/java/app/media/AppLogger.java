/*
 * Static helpers that write to android.util.Log at debug, info, warn and error level. The
 * formatted variants build their message through format. format turns String array arguments into
 * bracketed lists and formats with Locale.US. It also appends the stack trace of a trailing
 * Throwable argument, with IP addresses masked. A bad format string never reaches the caller as an
 * exception: format logs the problem and continues with an empty message.
 */
package app.media;

import android.util.Log;
import android.util.Patterns;

import java.util.Arrays;
import java.util.Locale;

public class AppLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debugFormat(String tag, String format, Object arg) {
        Log.d(tag, format(format, new Object[] { arg }));
    }

    public static void debugFormatVarargs(String tag, String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public static void errorFormat(String tag, String format, Object arg) {
        Log.e(tag, format(format, new Object[] { arg }));
    }

    public static void logException(String tag, Throwable e) {
        Log.e(tag, "exception:", e);
    }

    protected static String stripIpAddresses(String text) {
        if (text == null) {
            return null;
        }
        // Every match of the platform IP address pattern becomes the literal *.*.*.*, including
        // addresses inside stack trace text.
        return Patterns.IP_ADDRESS.matcher(text).replaceAll("*.*.*.*");
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void infoFormat(String tag, String format, Object arg1, Object arg2) {
        Log.i(tag, format(format, new Object[] { arg1, arg2 }));
    }

    public static void infoFormatWithThreeArgs(String tag, String format, Object arg1, Object arg2, Object arg3) {
        Log.i(tag, format(format, new Object[] { arg1, arg2, arg3 }));
    }

    protected static String format(String format, Object... args) {
        if (args == null) {
            return format;
        }
        // Each String[] element is replaced inside the caller's own args array, so that array is
        // changed after the call.
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof String[]) {
                args[i] = arrayToString((String[]) args[i]);
            }
        }
        // This stays empty if String.format throws, for example on a missing argument, so the
        // result can be only the appended stack trace.
        String message = "";
        try {
            message = String.format(Locale.US, format, args);
        } catch (Exception e) {
            Log.d("Glide2", "log error: the format is \"" + format + "\", the args is: " + Arrays.toString(args));
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder(message);
        // Only the last argument is checked. errorFormat(tag, "failed %s", ex) prints ex through
        // %s and then appends its full stack trace.
        if (args.length > 0 && (args[args.length - 1] instanceof Throwable)) {
            Throwable e = (Throwable) args[args.length - 1];
            sb.append(stripIpAddresses(Log.getStackTraceString(e)));
        }
        return sb.toString();
    }

    /**
     * The array must not be null. {"a","b"} becomes [a, b], with no separator after the last
     * element.
     */
    protected static String arrayToString(String[] array) {
        if (array.length == 0) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        int len1 = array.length - 1;
        for (int i = 0; i < len1; i++) {
            sb.append(array[i]);
            sb.append(", ");
        }
        sb.append(array[len1]);
        sb.append("]");
        return sb.toString();
    }

    public static void warnFormat(String tag, String format, Object arg) {
        Log.w(tag, format(format, new Object[] { arg }));
    }

    public static void warnFormatVarargs(String tag, String format, Object... args) {
        Log.w(tag, format(format, args));
    }
}
