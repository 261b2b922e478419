/*
 * Contract for a paged list's state: page moves, edits to the item list, counts, the more-pages
 * flag, scroll position, and the page's id, name and privacy status.
 */
package app.filelist;

import java.util.List;

public interface PageState {
    void appendData(List<FileItem> list);

    void nextPage();

    void prevPage();

    void replaceData(List<FileItem> list);

    void resetPage();

    void setAllCount(int i);

    void setHasMore(boolean hasMore);

    void setPagePosition(int i);

    void setPageTop(int i);

    int getAllCount();

    List<FileItem> getData();

    String getPageId();

    String getPageName();

    PrivacyStatus getPrivacyStatus();

    int getCurrentPageNum();

    int getPagePosition();

    int getPageTop();

    boolean hasMore();
}
