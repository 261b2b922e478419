/*
 * Lists video-category files through a ModifyTimeCategoryLoader, whose state drives the page view
 * and whose last page feeds a SortedFileAdapter. The user's sort choice is stored in SortPrefs and
 * applied both to the loader and to the adapter. After a delete, rename, move or copy, the list is
 * patched locally where possible. A whole-page refresh is then requested through a handler message
 * that is debounced and retried every second while a page request or operation is still running.
 */
package app.category;

import android.os.Bundle;
import android.os.Message;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.VideoPreviewActivity;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout;

import app.actionmode.ActionModeCallback;
import app.convert.FileOperation;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist.QuotaException;
import app.filelist2.LoadResult;
import app.filelist2.ModifyTimeCategoryLoader;
import app.filelist2.PageController;
import app.files.VideoItem;
import app.list.ActionModeHelper;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.SortedFileAdapter;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;
import app.util.SortPrefs;
import app.util.WeakHandler;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VideoCategoryFragment
        extends BaseCategoryFragment<VideoItem>
        implements OnPullToRefreshListener, PageController.StateListener,
        WeakHandler.MessageListener {

    /**
     * Message code for the pending whole-page refresh; only one such message is kept queued.
     */
    private final int refreshMessageWhat = 101;
    private FileSortAndViewLayout sortAndViewLayout;
    private SortedFileAdapter adapter;
    private ModifyTimeCategoryLoader pageController;
    private FileSortAndViewLayout.SortType sortType;
    private List<FileSortAndViewLayout.SortType> sortTypes;
    private WeakHandler messageHandler = new WeakHandler(this);
    /**
     * Marks the return from preview in the inherited isFromPreview flag before opening the video.
     */
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            VideoItem videoItem = adapter.getItem(position);
            isFromPreview = true;
            VideoPreviewActivity.start(getContext(), videoItem.file);
            StatHelper.trackItemClick(videoItem.file.type, "video_category");
        }
    };

    private void sendRefreshMessage(String[] operateFiles, boolean isDelay) {
        Logger.info(
                "handleOperateRefresh: refreshPageId = " + Arrays.asList(operateFiles) + ", isDelay = "
                        + isDelay);
        // Dropping queued refreshes means only the latest file ids are sent; ids from an earlier
        // refresh still pending are lost.
        messageHandler.removeMessages(refreshMessageWhat);
        Message msg = Message.obtain();
        msg.what = refreshMessageWhat;
        msg.obj = operateFiles;
        if (isDelay) {
            // A delayed refresh waits 1000 ms, while the immediate one is queued for the next
            // handler turn.
            messageHandler.sendMessageDelayed(msg, 1000);
        } else {
            messageHandler.sendMessage(msg);
        }
    }

    private void initSortAndView(View rootView) {
        sortAndViewLayout = rootView.findViewById(R.id.file_sort_layout);
        sortAndViewLayout.setSortOptions(sortTypes);
        sortAndViewLayout.setSortSelectedItem(sortType);
        // Only sorting is offered; the view switch is disabled.
        sortAndViewLayout.setViewFunctionEnable(false);

        sortAndViewLayout.setOnSortChangeListener(new FileSortAndViewLayout.OnSortChangeListener() {
            @Override
            public void onSortChanged(FileSortAndViewLayout.SortType sortType) {
                // The new choice is persisted and applied to the loader, and then a pull refresh
                // reloads data in that order.
                VideoCategoryFragment.this.sortType = sortType;
                SortPrefs.setVideoListSort(getContext(), VideoCategoryFragment.this.sortType);
                pageController.setSortType(FileSortAndViewLayout.SortType.toSortOrder(sortType));
                pageController.pullRefresh();
                StatHelper.trackSortOperation(sortType, "video_category");
            }
        });
    }

    private ActionModeHelper.ActionModeListener createActionModeCallback() {
        return new ActionModeCallback() {
            @Override
            public void onActionModeDestroyed(ActionMode mode) {
                super.onActionModeDestroyed(mode);
                updateRefreshEnable();
            }

            @Override
            public void onActionItemClicked(ActionMode mode, MenuItem item) {
                super.onActionItemClicked(mode, item);
                handleActionItem(item.getItemId());
            }

            @Override
            public void onSelectionUpdated(ActionMode mode) {
                super.onSelectionUpdated(mode);
                int count = adapter.getCheckedItems().size();
                // Rename is enabled and info is shown only when exactly one item is checked.
                mode.getMenu().findItem(R.id.action_rename).setEnabled(count == 1);
                mode.getMenu().findItem(R.id.action_info).setVisible(count == 1);
            }

            @Override
            public void onActionModeCreated(ActionMode mode) {
                super.onActionModeCreated(mode);
                updateRefreshEnable();
            }
        };
    }

    private void initSortTypes() {
        sortTypes =
                Arrays.asList(FileSortAndViewLayout.SortType.FILE_SORT_MODIFY_TIME,
                        FileSortAndViewLayout.SortType.FILE_SORT_NAME,
                        FileSortAndViewLayout.SortType.FILE_SORT_SIZE,
                        FileSortAndViewLayout.SortType.FILE_SORT_UPLOAD_TIME);

        // Modify time is passed as the fallback used when no video sort has been stored.
        sortType = SortPrefs
                .getVideoListSort(getContext(), FileSortAndViewLayout.SortType.FILE_SORT_MODIFY_TIME);
    }

    private boolean isPageRequesting() {
        PageController.State state = pageController.getState();
        Logger.info(state);
        // Any of these four states means a load is in flight, so handleMessage postpones the
        // refresh.
        return state == PageController.State.STATE_INIT_NEW_PAGE ||
                state == PageController.State.STATE_PULL_REFRESH ||
                state == PageController.State.STATE_PULL_LOAD_MORE ||
                state == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    private boolean isWholePageRefreshing() {
        return pageController.getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    @Override
    public void onStateChanged() {
        updatePageState();
    }

    @Override
    protected void loadNewPage() {
        pageController.reloadTopPage();
    }

    @Override
    protected boolean isListEmpty() {
        return adapter.getItems().size() == 0;
    }

    @Override
    public Integer getTitleRes() {
        return R.string.category_video_title;
    }

    @Override
    protected int getNoFileImage() {
        return R.drawable.ic_no_video;
    }

    @Override
    protected void setListAdapter(ActionModeHelper<VideoItem> editableListViewWrapper) {
        setPullToRefreshListener(this);
        adapter = new SortedFileAdapter(getContext());
        adapter.setItemClickListener(itemClickListener);
        editableListViewWrapper.setActionModeListener(createActionModeCallback());
        editableListViewWrapper.setLayoutManager(new LinearLayoutManager(getActivity()));
        editableListViewWrapper.setAdapter(adapter);

        // The listener and sort order are set before createPage, so the first load of root page
        // "0" already reports state and uses the stored sort.
        pageController = new ModifyTimeCategoryLoader(getContext(), getFileType(), getAccount());
        pageController.setListener(this);
        pageController.setSortType(FileSortAndViewLayout.SortType.toSortOrder(sortType));
        pageController.createPage("0", getContext().getString(R.string.root_page_name));
    }

    @Override
    protected void refreshAfterOperation(FileOperation.OperationType action, String... operationFiles) {
        Logger.info(
                "handleOperationSuccess type = " + action + ", OperateFile = " + adapter.getCheckedItems()
                        + ", Adapter File: " + adapter.getItems());
        switch (action) {
            case DELETE:
                // Deleted items are removed from the adapter at once; the empty view appears only
                // when nothing is left and the loader reports no further pages.
                adapter.getItems().removeAll(adapter.getCheckedItems());
                adapter.notifyDataSetChanged();
                if (adapter.getItems().size() == 0 && !pageController.getLastPageInfo().hasMore()) {
                    showEmptyView();
                }
                // Each handled case asks for an immediate refresh with the affected file ids;
                // other operation types do nothing.
                sendRefreshMessage(operationFiles, false);
                break;
            case RENAME:
                adapter.notifyDataSetChanged();
                sendRefreshMessage(operationFiles, false);
                break;
            // Move and copy leave the visible list unchanged until the refresh arrives.
            case MOVE:
            case COPY:
                sendRefreshMessage(operationFiles, false);
                break;
            default:
        }
    }

    @Override
    protected void reloadData() {
        // The sort order is set on the adapter before the files are handed over, so new data
        // follows the current choice.
        adapter.setSortType(FileSortAndViewLayout.SortType.toSortOrder(sortType));
        adapter.setFiles(pageController.getLastPageInfo().getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshPage(boolean delay, String... operationFiles) {
        sendRefreshMessage(operationFiles, delay);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == refreshMessageWhat) {
            String[] refreshPageId = (String[]) msg.obj;
            // While the loader or an operation is busy, the same ids are re-queued with a 1000 ms
            // delay, so the check repeats once per second until both are idle.
            if (isPageRequesting() || hasRunningOperation()) {
                Logger.debug("pageController is requesting");
                sendRefreshMessage(refreshPageId, true);
                return;
            }
            Logger.info("wholePageRefresh");
            pageController.refreshWholePage(refreshPageId);
        }
    }

    @Override
    protected PageState getCurrentPage() {
        return pageController.getLastPageInfo();
    }

    @Override
    protected PageController.State getPageState() {
        return pageController.getState();
    }

    @Override
    public FileException getFileType() {
        // A new type object is created on each call.
        return new QuotaException(null);
    }

    @Override
    public void onRefresh() {
        // A pull during a whole-page refresh only stops the indicator instead of starting a second
        // load.
        if (isWholePageRefreshing()) {
            stopRefreshing();
        } else {
            pageController.pullRefresh();
        }
    }

    @Override
    protected LoadResult getResult() {
        return pageController.getLoadResult();
    }

    @Override
    protected Set<FileItem> getSelectedFiles() {
        return adapter.getSelectedFiles();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initSortTypes();
        StatHelper.trackPageView("video_category");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // pageController is created in setListAdapter, so it is null if that never ran.
        if (pageController != null) {
            pageController.cancelLoad();
        } else {
            Logger.debug("mPageController is null");
        }

        // Clears any queued refresh so the loader is not asked to refresh after destroy.
        messageHandler.removeMessages(refreshMessageWhat);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes an open sort menu when the screen stops.
        if (sortAndViewLayout != null && sortAndViewLayout.isSortMenuShowing()) {
            sortAndViewLayout.dismissSortMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSortAndView(view);
    }

    @Override
    public void onLoadMore() {
        // During a whole-page refresh, load-more is closed at once; otherwise it loads the next
        // page or reports that no more data exists.
        if (isWholePageRefreshing()) {
            finishLoadingMore();
        } else if (pageController.getLastPageInfo().hasMore()) {
            pageController.loadMore();
        } else {
            showNoMoreData();
        }
    }
}
