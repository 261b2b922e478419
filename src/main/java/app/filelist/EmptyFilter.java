package app.filelist;

/**
 * The image type; its message is the file's extension (null when it only filters a list by type).
 */
public class EmptyFilter extends FileException {
    public EmptyFilter(String message) {
        super(message);
    }
}
