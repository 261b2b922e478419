package app.request;

/**
 * A request failure that RetryingRequester tries again.
 */
public class RetryableException extends RequestException {
    public RetryableException(String message) {
        super(message);
    }

    public RetryableException(Throwable cause) {
        super(cause);
    }
}
