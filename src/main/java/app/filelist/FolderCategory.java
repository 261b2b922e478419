package app.filelist;

/**
 * The type of a folder.
 */
public class FolderCategory extends FileCategory {
}
