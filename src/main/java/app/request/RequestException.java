package app.request;

import exception.FolderException;

/**
 * A request the server answered with a failure, or that failed on the way.
 */
public class RequestException extends FolderException {
    public RequestException(String message) {
        super(message, null);
    }

    public RequestException(Throwable cause) {
        super(cause);
    }
}
