/*
 * Counts down a budget of three attempts and requires each loop pass to end with exactly one
 * markDone or retry before nextAttempt is called again.
 */
package app.retry;

import app.log.Logger;

public class RetryPolicy {
    /**
     * Decremented before each attempt, so getAttempts reads 2, 1 and then 0; retry gives up when
     * it is 0.
     */
    private int attempts = 3;
    /**
     * Starts true so that the first nextAttempt passes its check; false means an attempt is in
     * progress.
     */
    private boolean done = true;
    private boolean retrying = false;

    public void markDone() {
        if (done) {
            throw new IllegalStateException("*done* or *retry* has been called");
        }

        done = true;
        retrying = true;
    }

    public int getAttempts() {
        return attempts;
    }

    public boolean nextAttempt() {
        if (!done) {
            throw new IllegalStateException("either *done* or *retry* must be called at the end of a loop");
        }

        done = false;
        if (retrying) {
            // After markDone, this call ends the loop without spending an attempt.
            return false;
        }

        attempts -= 1;
        return true;
    }

    public <R extends Exception> void retry(R e, long delay) {
        try {
            if (done) {
                throw new IllegalStateException("*done* or *retry* has been called");
            }

            done = true;
            if (attempts <= 0) {
                throw e;
            }

            // Thread.interrupted also clears the flag; the InterruptedException is rethrown
            // undeclared through sneakyThrow.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            delay = RetryDelay.computeDelay(delay);
            Logger.debug("Need retry after " + delay + " ms, because " + e);
            Thread.sleep(delay);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
