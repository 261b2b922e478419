package failure;

/**
 * The transfer was stopped on purpose (cancelled or interrupted); it is not retried.
 */
public class AbortFailure extends RequestFailure {
    public AbortFailure(Throwable cause) {
        super(cause);
    }
}
