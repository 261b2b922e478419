/*
 * Routes each level method to one of three private print overloads, which turn the message into
 * text and hand it, with an Android priority and a tag, to the current printer. Calls without a
 * tag use the fixed tag, and a Throwable message becomes its stack trace.
 */
package app.log;

import android.util.Log;

import java.util.Locale;

/**
 * The app's log. Lines go to logcat until MiDriveApp.initSettings hands the file logger chain to
 * {@link #init}; from then on they go through that printer.
 */
public class Logger {
    private static final String TAG = "MiDrive";

    /**
     * One log line: Android priority (Log.DEBUG...), tag and message.
     */
    public interface Printer {
        void println(int priority, String tag, String msg);
    }

    /**
     * Volatile, so a printer swapped in by init on one thread is used by the next call on any
     * other thread; until then lines go to logcat as they come.
     */
    private static volatile Printer printer = new Printer() {
        @Override
        public void println(int priority, String tag, String msg) {
            Log.println(priority, tag, msg);
        }
    };

    public static void init(Printer p) {
        printer = p;
    }

    private static String text(Object msg) {
        // Anything that is not a Throwable goes through String.valueOf, so a null message prints
        // as null.
        return msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg) : String.valueOf(msg);
    }

    private static void print(int priority, Object msg) {
        printer.println(priority, TAG, text(msg));
    }

    /**
     * (tag, message), or (message, throwable): the throwable's stack trace follows the message.
     */
    private static void print(int priority, String tag, Object msg) {
        // Here the tag argument is really the message: e("upload failed", ex) prints "upload
        // failed", a newline and the trace, under the fixed tag.
        if (msg instanceof Throwable) {
            printer.println(priority, TAG, tag + "\n" + text(msg));
        } else {
            printer.println(priority, tag, text(msg));
        }
    }

    /**
     * The message is formatted with the arguments; a trailing throwable's stack trace follows it.
     */
    private static void print(int priority, String tag, String format, Object... args) {
        String msg = format;
        // Formatting runs only with arguments and a percent sign, so a plain message is not passed
        // to String.format; a percent sign whose specifiers don't match the arguments makes
        // String.format throw.
        if (args.length > 0 && format.contains("%")) {
            msg = String.format(Locale.US, format, args);
        }
        // String.format ignores extra arguments, so warn(tag, "copy %s failed", name, ex) fills in
        // name and then appends the stack trace of ex.
        if (args.length > 0 && args[args.length - 1] instanceof Throwable) {
            msg = msg + "\n" + text(args[args.length - 1]);
        }
        printer.println(priority, tag, msg);
    }

    /**
     * Names the calling method.
     */
    private static String caller() {
        // Index 0 is caller itself, 1 is trace or info, 2 the method that called them; any wrapper
        // put between them would shift this and name the wrong method.
        StackTraceElement e = new Throwable().getStackTrace()[2];
        return e.getClassName() + "." + e.getMethodName();
    }

    public static void trace() {
        print(Log.DEBUG, caller());
    }

    public static void d(Object msg) {
        print(Log.DEBUG, msg);
    }

    public static void d(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void debug(Object msg) {
        print(Log.DEBUG, msg);
    }

    public static void debug(String tag, Object msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(Object msg) {
        print(Log.INFO, msg);
    }

    public static void log(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void logTagged(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void i(Object msg) {
        print(Log.INFO, msg);
    }

    public static void i(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    public static void info() {
        print(Log.INFO, caller());
    }

    public static void info(Object msg) {
        print(Log.INFO, msg);
    }

    public static void info(String tag, Object msg) {
        print(Log.INFO, tag, msg);
    }

    /**
     * A call with only a tag and one string, info(tag, "text"), picks info(String, Object)
     * instead, as Java prefers the overload without varargs.
     */
    public static void info(String tag, String format, Object... args) {
        print(Log.INFO, tag, format, args);
    }

    public static void w(Object msg) {
        print(Log.WARN, msg);
    }

    public static void warning(Object msg) {
        print(Log.WARN, msg);
    }

    public static void warn(Object msg) {
        print(Log.WARN, msg);
    }

    public static void warn(String tag, Object msg) {
        print(Log.WARN, tag, msg);
    }

    public static void warn(String tag, String format, Object... args) {
        print(Log.WARN, tag, format, args);
    }

    public static void e(Object msg) {
        print(Log.ERROR, msg);
    }

    public static void e(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String format, Object... args) {
        print(Log.ERROR, tag, format, args);
    }

    public static void error(Object msg) {
        print(Log.ERROR, msg);
    }

    public static void error(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void logError(Object msg) {
        print(Log.ERROR, msg);
    }

    public static void logError(String tag, Object msg) {
        print(Log.ERROR, tag, msg);
    }

    /**
     * A Throwable passed here prints as its stack trace under the fixed tag.
     */
    public static void logException(Object e) {
        print(Log.ERROR, e);
    }
}
