/*
 * Picks a retry wait in milliseconds: a hint inside the range set by setRange is kept, and
 * anything else becomes a random delay within it.
 */
package retry;

import java.util.Random;

import app.log.Logger;

public class RetryDelays {

    private static long minDelay;
    private static long maxDelay;

    private static Random random = new Random();

    public static long resolveDelay(long hint) {
        long delay = hint;
        if (hint < minDelay || hint > maxDelay) {
            delay = randomDelay();
        }
        Logger.debug("hint: " + hint + ", delay: " + delay);
        return delay;
    }

    private static long randomDelay() {
        long delay = random.nextLong();
        // Example: setRange(1, 5) gives 1000..5000 ms, so a hint of 8000 becomes a random value in
        // that span; before setRange both bounds are 0 and every nonzero hint becomes 0.
        delay = Math.abs(delay) % (maxDelay - minDelay + 1) + minDelay;
        return delay;
    }

    public static void setRange(long minDelaySecond, long maxDelaySecond) {
        maxDelay = maxDelaySecond * 1000L;
        minDelay = minDelaySecond * 1000L;
    }
}
