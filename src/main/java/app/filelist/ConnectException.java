/*
 * Subtype of NetworkException that hands its message to the NetworkException constructor.
 */
package app.filelist;

public class ConnectException extends NetworkException {
    public ConnectException(String message) {
        super(message);
    }
}
