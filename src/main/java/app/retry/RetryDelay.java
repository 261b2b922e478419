/*
 * Picks the wait before a retry: a hint from 1000 to 10000 ms is kept, and any other hint, such as
 * -1, is replaced by a random delay.
 */
package app.retry;

import java.util.Random;

import app.log.Logger;

public class RetryDelay {
    private static Random random = new Random();

    public static long computeDelay(long suggestion) {
        long delay;
        if (suggestion < 1000L || suggestion > 10000L) {
            delay = randomDelay();
        } else {
            delay = suggestion;
        }

        Logger.info("hint: " + suggestion + ", delay: " + delay);
        return delay;
    }

    private static long randomDelay() {
        // For example, a draw of 12345 gives 12345 % 9001 = 3344, plus 1000, which is a 4344 ms
        // wait.
        final long randomDelay = Math.abs(random.nextLong()) % 9001L + 1000L;
        return randomDelay;
    }
}
