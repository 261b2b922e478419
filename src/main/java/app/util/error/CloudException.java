/*
 * Checked exception that only wraps an underlying cause.
 */
package app.util.error;

public class CloudException extends Exception {

    public CloudException(Throwable cause) {
        super(cause);
    }
}
