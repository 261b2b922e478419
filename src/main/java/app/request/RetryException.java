package app.request;

/**
 * An I/O failure on the way to the server.
 */
public class RetryException extends RetryableException {
    public RetryException(Throwable cause) {
        super(cause);
    }
}
