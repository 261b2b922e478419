package app.filelist;

/**
 * A NetworkException subtype, not a java.io.IOException, despite the similar name.
 */
public class IoException extends NetworkException {
    public IoException(String message) {
        super(message);
    }
}
