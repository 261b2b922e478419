package app.filelist;

import java.io.Serializable;

/**
 * The root of a file's type: FolderCategory for folders, FileException and its subtypes for files.
 * Serializable, so a category travels as an intent extra ("file_type", "type").
 */
public class FileCategory implements Serializable {
}
