/*
 * Subtype of NetworkException whose constructor only forwards the message.
 */
package app.filelist;

public class TimeoutException2 extends NetworkException {
    public TimeoutException2(String message) {
        super(message);
    }
}
