/*
 * Subtype of FileException that passes its message straight up.
 */
package app.filelist;

public class ServerException extends FileException {
    public ServerException(String message) {
        super(message);
    }
}
