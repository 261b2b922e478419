/*
 * Builds request timestamps and signatures through SignUtils. currentTime shifts the local clock
 * by a shared static offset set by setTimeOffset, so an offset of 5000 gives a time five seconds
 * ahead.
 */
package app.cloudutil;

import java.util.Map;

public class ServerTime {
    private static long timeOffset;

    public ServerTime() {
    }

    public static String currentTime() {
        long currentTime = System.currentTimeMillis();
        return format(currentTime + timeOffset);
    }

    public static String format(long time) {
        return SignUtils.formatTime(time);
    }

    public static String buildSignature(String uri, String method, Map<String, String> queryMap, String secret) {
        return SignUtils.sign(uri, method, queryMap, secret);
    }

    public static void setTimeOffset(long offset) {
        timeOffset = offset;
    }
}
