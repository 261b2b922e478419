/*
 * Checked exception carrying a timeout in milliseconds; it does not extend CloudException.
 */
package app.util.error;

public class CloudTimeoutException extends Exception {

    public final long timeoutMs;

    public CloudTimeoutException(long timeoutMillis) {
        this.timeoutMs = timeoutMillis;
    }
}
