/*
 * Drives a retry loop in which each pass calls shouldRetry and then exactly one of done or retry,
 * and the pending flag throws IllegalStateException when that alternation is broken. done ends the
 * loop at the next shouldRetry. retry sleeps for a delay from RetryDelays, or rethrows the given
 * reason once the count runs out.
 */
package retry;

import app.log.Logger;

public class Retryer {
    /**
     * Read from the static default when each Retryer is built, so setDefaultRetryCount affects
     * only later instances.
     */
    private int remainingRetries = defaultRetryCount;
    private static int defaultRetryCount;
    private boolean pending = true;
    private boolean retryRequested = false;

    public static void setDefaultRetryCount(int defaultRetryCount) {
        Retryer.defaultRetryCount = defaultRetryCount;
    }

    public void done() {
        if (pending) {
            throw new IllegalStateException("*done* or *retry* has been called");
        }
        pending = true;
        retryRequested = true;
    }

    public int getRemainingRetries() {
        return remainingRetries;
    }

    public boolean shouldRetry() {
        if (!pending) {
            throw new IllegalStateException("either *done* or *retry* must be called at the end of a loop");
        }
        pending = false;
        if (retryRequested) {
            return false;
        }
        // Each true return spends one count, the first attempt included: with a default of 3, the
        // third failed attempt finds 0 and retry rethrows its reason.
        remainingRetries--;
        return true;
    }

    public <TypeRetryReason extends Exception> void retry(TypeRetryReason reason, long hint) {
        if (pending) {
            throw new IllegalStateException("*done* or *retry* has been called");
        }
        pending = true;
        if (remainingRetries <= 0) {
            throw sneakyThrow(reason);
        }
        // Thread.interrupted also clears the interrupt flag before the InterruptedException is
        // thrown undeclared.
        if (Thread.interrupted()) {
            throw sneakyThrow(new InterruptedException());
        }
        long delay = RetryDelays.resolveDelay(hint);
        Logger.debug("Need retry after " + delay + " ms, because " + reason);
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
