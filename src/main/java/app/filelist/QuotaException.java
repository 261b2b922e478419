/*
 * Subtype of FileException whose only step is forwarding the message.
 */
package app.filelist;

public class QuotaException extends FileException {
    public QuotaException(String message) {
        super(message);
    }
}
