/*
 * Subtype of FileException that forwards its message to FileException.
 */
package app.filelist;

public class PathException extends FileException {
    public PathException(String message) {
        super(message);
    }
}
