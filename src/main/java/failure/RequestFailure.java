package failure;

/**
 * A transfer request that failed; the cause tells why. FileTransferClient retries only the
 * TimeoutFailure subtype.
 */
public class RequestFailure extends Exception {
    public RequestFailure(Throwable cause) {
        super(cause);
    }

    public RequestFailure(String message, Throwable cause) {
        super(message, cause);
    }
}
