/*
 * Subtype of FileException that passes its message straight to the FileException constructor.
 */
package app.filelist;

public class AuthException extends FileException {
    public AuthException(String message) {
        super(message);
    }
}
