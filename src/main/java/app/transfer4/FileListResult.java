package app.transfer4;

import java.util.List;

import app.filelist.FileItem;

/**
 * One page of a file listing. complete marks a result that holds the whole list (for example one
 * read from the index cache), so a load-more replaces the shown data instead of appending.
 */
public class FileListResult {
    public final List<FileItem> items;
    public final boolean hasMore;
    public final int allCount;
    public final boolean complete;

    public FileListResult(List<FileItem> items, boolean hasMore, int allCount, boolean complete) {
        this.items = items;
        this.hasMore = hasMore;
        this.allCount = allCount;
        this.complete = complete;
    }
}
