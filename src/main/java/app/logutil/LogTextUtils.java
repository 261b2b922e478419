package app.logutil;

/**
 * Puts a multi-line text (such as a stack trace) on one log line.
 */
public class LogTextUtils {
    public static String format(String text) {
        return text == null ? null : text.replace("\r", "").replace("\n", " | ");
    }
}
