/*
 * Abstract base for folder exceptions that carry a cause, passing the message and the cause
 * straight to the parent constructor.
 */
package app.error;

import exception.FolderException;

public abstract class ChainedException extends FolderException {
    public ChainedException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ChainedException(Throwable throwable) {
        super(throwable);
    }
}
