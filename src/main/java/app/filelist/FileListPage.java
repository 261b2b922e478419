/*
 * Holds one fetched page: the total count reported with it and that page's items.
 */
package app.filelist;

import java.util.List;

public class FileListPage {
    public final long total;
    public final List<FileItem> items;

    public FileListPage(long total, List<FileItem> items) {
        this.total = total;
        this.items = items;
    }
}
