/*
 * Subtype of NetworkException that forwards its message unchanged.
 */
package app.filelist;

public class ProtocolException extends NetworkException {
    public ProtocolException(String message) {
        super(message);
    }
}
