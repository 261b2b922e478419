package failure;

/**
 * The server asked to come back later; getDelay is the wait in milliseconds, or -1 for none given.
 */
public class TimeoutFailure extends RequestFailure {
    private final long delay;

    public TimeoutFailure(Throwable cause, String message, long delay) {
        super(message, cause);
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
