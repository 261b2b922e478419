/*
 * Subtype of NetworkException that passes its message up the chain unchanged.
 */
package app.filelist;

public class CancelException extends NetworkException {
    public CancelException(String message) {
        super(message);
    }
}
