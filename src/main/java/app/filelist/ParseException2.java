/*
 * Subtype of FileException whose constructor only forwards the message.
 */
package app.filelist;

public class ParseException2 extends FileException {
    public ParseException2(String message) {
        super(message);
    }
}
