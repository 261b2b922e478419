/*
 * Times code sections in wall-clock milliseconds, logging the time since the previous section and
 * since reset.
 */
package app.util;

import java.util.Locale;
import app.log.Logger;

public class StopWatch {
    /**
     * Both fields start at zero, so logging before reset reports times since the epoch.
     */
    private long totalStartTime = 0L;
    private long sectionStartTime = 0L;

    public void logSection(String msg) {
        long now = System.currentTimeMillis();
        String log = String.format(Locale.US, "%s - section: %dms, total: %dms", msg, now - sectionStartTime, now - totalStartTime);
        sectionStartTime = now;
        Logger.debug(log);
    }

    public void reset() {
        sectionStartTime = System.currentTimeMillis();
        totalStartTime = sectionStartTime;
    }

}
