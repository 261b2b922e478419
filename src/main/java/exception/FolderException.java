package exception;

/**
 * The checked error of a request to the drive: ErrorResult carries the server's code, and
 * WrappedException wraps the lower-level cause.
 */
public class FolderException extends Exception {
    public FolderException() {
    }

    public FolderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FolderException(Throwable throwable) {
        super(throwable);
    }
}
