/*
 * Holds the paging state for one file list: the current page number starting at 1, the accumulated
 * items, the total count, the more-pages flag, and the scroll position and top offset. nextPage,
 * prevPage and resetPage move the page number. appendData and replaceData edit one list, and
 * getData hands out that live list, so callers see later edits without fetching again.
 */
package app.filelist;

import java.util.ArrayList;
import java.util.List;

public class PageInfo implements PageState {
    private int allCount;
    /**
     * Starts at 1, and resetPage returns it there; prevPage has no lower bound, so calling it on
     * page 1 gives 0.
     */
    private int currentPageNum = 1;
    private boolean hasMore;
    private List<FileItem> fileList = new ArrayList<>();
    private String pageId;
    private String pageName;
    private PrivacyStatus privacyStatus;
    private int pagePosition;
    private int pageTop;


    public PageInfo(String pageId, String pageName) {
        // Defaults the privacy status to NORMAL.
        this(pageId, pageName, PrivacyStatus.NORMAL);
    }

    public PageInfo(String pageId, String pageName, PrivacyStatus privacyStatus) {
        this.pageId = pageId;
        this.pageName = pageName;
        this.privacyStatus = privacyStatus;
    }

    @Override
    public void setAllCount(int i) {
        this.allCount = i;
    }

    @Override
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void setPagePosition(int i) {
        this.pagePosition = i;
    }

    @Override
    public void setPageTop(int i) {
        this.pageTop = i;
    }

    @Override
    public int getAllCount() {
        return this.allCount;
    }

    @Override
    public int getCurrentPageNum() {
        return this.currentPageNum;
    }

    @Override
    public String getPageId() {
        return this.pageId;
    }

    @Override
    public String getPageName() {
        return this.pageName;
    }

    @Override
    public PrivacyStatus getPrivacyStatus() {
        return this.privacyStatus;
    }

    @Override
    public int getPagePosition() {
        return this.pagePosition;
    }

    @Override
    public int getPageTop() {
        return this.pageTop;
    }

    @Override
    public boolean hasMore() {
        return this.hasMore;
    }

    @Override
    public List<FileItem> getData() {
        return this.fileList;
    }

    @Override
    public void nextPage() {
        this.currentPageNum++;
    }

    @Override
    public void prevPage() {
        this.currentPageNum--;
    }

    @Override
    public void replaceData(List<FileItem> list) {
        // Clears and refills the same list instead of swapping it, so a list obtained earlier from
        // getData stays current. Passing getData's own list clears it before the copy, which
        // leaves it empty, and a null argument throws only after the clear.
        this.fileList.clear();
        this.fileList.addAll(list);
    }

    @Override
    public void resetPage() {
        this.currentPageNum = 1;
    }

    @Override
    public void appendData(List<FileItem> list) {
        // Adds to the end without removing duplicates, so appending the same page twice lists its
        // items twice.
        this.fileList.addAll(list);
    }

    @Override
    public String toString() {
        return "PageInfo{mPageId='" + this.pageId + "', mPageName='" + this.pageName + "', mPagePrivacyStatus=" + this.privacyStatus + ", mCurrentPageNum=" + this.currentPageNum + ", mFileList=" + this.fileList + ", hasMore=" + this.hasMore + ", mAllCount=" + this.allCount + ", mPagePosition=" + this.pagePosition + ", mPageTop=" + this.pageTop + '}';
    }
}
