/*
 * Concrete chained exception with no extra state, wrapping another throwable with an optional
 * message.
 */
package app.error;

public class WrappedException extends ChainedException {
    public WrappedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public WrappedException(Throwable throwable) {
        super(throwable);
    }
}
