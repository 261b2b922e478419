/*
 * Subtype of NetworkException that hands its message to the parent unchanged.
 */
package app.filelist;

public class SslException extends NetworkException {
    public SslException(String message) {
        super(message);
    }
}
