/*
 * Root of these failure types: it keeps the message in a public final field and, as a
 * FileCategory, can fill FileTask.failure.
 */
package app.filelist;

public class FileException extends FileCategory {
    public final String message;

    public FileException(String message) {
        this.message = message;
    }
}
