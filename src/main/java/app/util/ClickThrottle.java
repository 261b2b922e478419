/*
 * Debounces clicks: isThrottled returns true within 300 ms of the last unthrottled call, and only
 * an unthrottled call moves that timestamp forward.
 */
package app.util;

import android.os.SystemClock;

public class ClickThrottle {

    private static final long MIN_CLICK_DELAY_TIME = 300;
    /**
     * Starts at 0 on the uptime clock, so the first call is unthrottled unless made within 300 ms
     * of boot.
     */
    private long mLastClickTime;

    public boolean isThrottled() {
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - mLastClickTime) < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        mLastClickTime = currentTime;
        return false;
    }
}
