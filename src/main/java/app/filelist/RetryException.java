/*
 * Subtype of NetworkException that forwards its message to the parent constructor.
 */
package app.filelist;

public class RetryException extends NetworkException {
    public RetryException(String message) {
        super(message);
    }
}
