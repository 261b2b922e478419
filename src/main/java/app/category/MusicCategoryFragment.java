/*
 * Lists the user's music files in a linear list with a sort bar, fed by a loader that follows the
 * user's chosen sort. It supports pull-to-refresh, load-more, a selection action mode and preview.
 * onCreate restores the saved sort, which setListAdapter gives to the loader and onViewCreated
 * shows in the sort bar. Changing the sort saves it, updates the loader and pulls a refresh, and
 * reloadData hands the sort order and current page data to the adapter. Refreshes after
 * operations, or on request, go through one handler message that is re-posted every second while a
 * load or operation runs and otherwise triggers a whole-page refresh.
 */
package app.category;

import android.os.Bundle;
import android.os.Message;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MusicPreviewActivity;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout.SortType;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.actionmode.ActionModeCallback;
import app.convert.FileOperation;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist.ParseException2;
import app.files.RecentFileItem;
import app.filelist2.LoadResult;
import app.filelist2.ModifyTimeCategoryLoader;
import app.filelist2.PageController;
import app.list.ActionModeHelper;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.FileListAdapter;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;
import app.util.NetworkGuard;
import app.util.SortPrefs;
import app.util.WeakHandler;

public class MusicCategoryFragment extends BaseCategoryFragment<RecentFileItem>
        implements OnPullToRefreshListener, PageController.StateListener, WeakHandler.MessageListener {

    private FileListAdapter adapter;
    private ModifyTimeCategoryLoader pageController;
    /**
     * Sort choices offered in the bar, with modify time first; filled by initSortOptions in
     * onCreate.
     */
    private List<SortType> sortOptions;
    /**
     * Restored from saved preferences in onCreate and replaced whenever the user picks another
     * sort.
     */
    private SortType currentSort;
    /**
     * Null until onViewCreated; onStop checks for that.
     */
    private FileSortAndViewLayout sortLayout;
    /**
     * Message code for the refresh request; at most one is queued at a time because every send
     * removes the earlier ones first.
     */
    private final int refreshMessage = 101;
    private WeakHandler refreshHandler = new WeakHandler(this);

    // Replaces any pending refresh request with a new one.
    private void sendRefreshMessage(String[] refreshPageId, boolean isDelay) {
        Logger.info("handleOperateRefresh: refreshPageId = "
                + Arrays.asList(refreshPageId) + ", isDelay = " + isDelay);

        // Removing first collapses several refresh requests into the last one, whose page ids win.
        refreshHandler.removeMessages(refreshMessage);
        Message message = Message.obtain();
        message.what = refreshMessage;
        message.obj = refreshPageId;

        if (isDelay) {
            refreshHandler.sendMessageDelayed(message, 1000);
        } else {
            refreshHandler.sendMessage(message);
        }
    }

    /**
     * Reads sortOptions and currentSort, so initSortOptions must have run first. View switching is
     * turned off, leaving only sorting.
     */
    private void initSortLayout(View view) {
        sortLayout = view.findViewById(R.id.file_sort_layout);
        sortLayout.setSortOptions(sortOptions);
        sortLayout.setSortSelectedItem(currentSort);
        sortLayout.setViewFunctionEnable(false);

        // The new sort is saved, mapped to the loader's sort order and applied, then a pull
        // refresh reloads the list in that order.
        sortLayout.setOnSortChangeListener(new FileSortAndViewLayout.OnSortChangeListener() {
            @Override
            public void onSortChanged(FileSortAndViewLayout.SortType newSort) {
                currentSort = newSort;
                SortPrefs.setMusicListSort(getContext(), currentSort);
                MusicCategoryFragment.this.pageController.setSortType(FileSortAndViewLayout.SortType.toSortOrder(currentSort));
                MusicCategoryFragment.this.pageController.pullRefresh();
                StatHelper.trackSortOperation(newSort, "music_category");
            }
        });
    }

    /**
     * Starting or ending selection mode re-evaluates pull-to-refresh, and menu clicks go to
     * handleActionItem. Rename is enabled and info shown only when exactly one item is checked.
     */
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
                int size = adapter.getCheckedItems().size();
                mode.getMenu().findItem(R.id.action_rename).setEnabled(size == 1);
                mode.getMenu().findItem(R.id.action_info).setVisible(size == 1);
            }

            @Override
            public void onActionModeCreated(ActionMode mode) {
                super.onActionModeCreated(mode);
                updateRefreshEnable();
            }
        };
    }

    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Without a network connection the tap does nothing.
            if (!NetworkGuard.checkNetworkAvailable(getContext())) {
                return;
            }

            // The file is taken from the loader's current page data at the tapped position, so
            // that list and the adapter must hold the same items in the same order.
            FileItem fileItem = (FileItem) pageController.getLastPageInfo().getData().get(position);

            isFromPreview = true;
            MusicPreviewActivity.launchFromCategory(MusicCategoryFragment.this,
                    pageController.getLastPageInfo().getCurrentPageNum(),
                    pageController.getPageSize(),
                    pageController.getSortType(),
                    fileItem);
            StatHelper.trackItemClick(fileItem.type, "music_category");
        }
    };

    /**
     * Modify time is the fallback when no sort has been saved.
     */
    private void initSortOptions() {
        SortType defaultSort = SortType.FILE_SORT_MODIFY_TIME;
        sortOptions = Arrays.asList(
                defaultSort,
                SortType.FILE_SORT_NAME,
                SortType.FILE_SORT_SIZE,
                SortType.FILE_SORT_UPLOAD_TIME);
        currentSort = SortPrefs.getMusicListSort(getContext(), defaultSort);
    }

    /**
     * True while the loader has a request in flight; handleMessage uses it to postpone refreshes.
     */
    private boolean isRequesting() {
        PageController.State state = pageController.getState();
        Logger.info(state);
        return state == PageController.State.STATE_INIT_NEW_PAGE
                || state == PageController.State.STATE_PULL_REFRESH
                || state == PageController.State.STATE_PULL_LOAD_MORE
                || state == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    /**
     * onRefresh and onLoadMore use this to end the user's gesture at once during a whole-page
     * refresh.
     */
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
        return R.string.category_music_title;
    }

    @Override
    protected int getNoFileImage() {
        return R.drawable.ic_no_music;
    }

    /**
     * Sets up a linear list, then the loader, sorted by currentSort mapped to the loader's order
     * and opened on root page "0"; loader calls elsewhere rely on this having run.
     */
    @Override
    protected void setListAdapter(ActionModeHelper<RecentFileItem> helper) {
        setPullToRefreshListener(this);

        adapter = new FileListAdapter(getContext());
        adapter.setItemClickListener(itemClickListener);

        helper.setActionModeListener(createActionModeCallback());
        helper.setLayoutManager(new LinearLayoutManager(getActivity()));
        helper.setAdapter(adapter);

        pageController = new ModifyTimeCategoryLoader(getContext(), getFileType(), getAccount());
        pageController.setListener(this);
        pageController.setSortType(FileSortAndViewLayout.SortType.toSortOrder(currentSort));
        pageController.createPage("0", getContext().getString(R.string.root_page_name));
    }

    @Override
    protected void refreshAfterOperation(FileOperation.OperationType type, String... refreshPageId) {
        Logger.info("handleOperationSuccess type = " + type
                + ", OperateFile = " + adapter.getCheckedItems()
                + ", Adapter File: " + adapter.getItems());
        // Rename only redraws, copy and move change nothing here, and delete removes the checked
        // items; these three then queue an immediate refresh. Any other operation type returns
        // without one.
        switch (type) {
            case RENAME:
                adapter.notifyDataSetChanged();
                break;
            case COPY:
            case MOVE:
                break;
            case DELETE:
                adapter.getItems().removeAll(adapter.getCheckedItems());
                adapter.notifyDataSetChanged();

                // The empty view appears only when nothing is left and the loader has no further
                // pages.
                if (adapter.getItems().size() == 0 && !pageController.getLastPageInfo().hasMore()) {
                    showEmptyView();
                }
                break;
            default:
                return;
        }

        sendRefreshMessage(refreshPageId, false);
    }

    @Override
    protected void reloadData() {
        // The adapter gets the sort order before the new items, then redraws.
        adapter.setSortOrder(FileSortAndViewLayout.SortType.toSortOrder(currentSort));
        adapter.setItems(pageController.getLastPageInfo().getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void refreshPage(boolean isDelay, String... pageId) {
        sendRefreshMessage(pageId, isDelay);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other code are ignored.
        if (msg.what == refreshMessage) {
            String[] pageId = (String[]) msg.obj;
            // Postpone the refresh while a request or file operation is still running.
            if (isRequesting() || hasRunningOperation()) {
                Logger.warn("pageController is requesting");
                // Re-posting with a delay retries every 1000 ms with the same page ids until the
                // loader is idle and no operation runs.
                sendRefreshMessage(pageId, true);
            } else {
                Logger.info("wholePageRefresh");
                pageController.refreshWholePage(pageId);
            }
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
        // Builds a new ParseException2 with null on each call; setListAdapter passes it to the
        // loader.
        return new ParseException2(null);
    }

    @Override
    public void onRefresh() {
        // A pull during a whole-page refresh only stops the spinner; otherwise the loader pulls a
        // refresh.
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
        initSortOptions();
        StatHelper.trackPageView("music_category");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageController != null) {
            pageController.cancelLoad();
        } else {
            Logger.warn("mPageController is null");
        }
        // Drops any queued refresh so none is handled after the fragment is destroyed.
        refreshHandler.removeMessages(refreshMessage);
    }

    @Override
    public void onLoadMore() {
        // During a whole-page refresh the load-more gesture just finishes without a request.
        if (isWholePageRefreshing()) {
            finishLoadingMore();
        } else {
            if (pageController.getLastPageInfo().hasMore()) {
                pageController.loadMore();
            } else {
                // With no further pages nothing is requested; the footer shows that there is no more.
                showNoMoreData();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes an open sort menu when the fragment stops; sortLayout is null if the view was
        // never created.
        if (sortLayout != null && sortLayout.isSortMenuShowing()) {
            sortLayout.dismissSortMenu();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The sort bar is wired only once the view exists, using the sort restored in onCreate.
        initSortLayout(view);
    }
}
