/*
 * Shows the user's images as a grouped grid fed by a page loader sorted by local time. The grid
 * supports pull-to-refresh, load-more, a selection action mode and tap-to-preview. setListAdapter
 * builds the adapter, grid layout and loader and opens root page "0". Loader state changes come
 * back through onStateChanged, and reloadData copies the loader's current page data into the
 * adapter. Refreshes after file operations, or on request, go through one handler message, which
 * is re-posted every second while a load or operation runs and otherwise triggers a whole-page
 * refresh. Files deleted in the preview come back in the activity result, are dropped from the
 * adapter, and make the next preview skip the cache.
 */
package app.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.ImagePreviewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.actionmode.ActionModeCallback;
import app.convert.FileOperation;
import app.filebrowser.GridColumnHelper;
import app.files.ListGroupItem;
import app.files.PictureGroupItem;
import app.filelist.EmptyFilter;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist2.LoadResult;
import app.filelist2.ModifyTimeCategoryLoader;
import app.filelist2.PageController;
import app.list.ActionModeHelper;
import app.list.GridSpanSizeLookup;
import app.list.GroupedGridDecoration;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.ImageListAdapter;
import app.stats.StatHelper;
import app.transfer4.SortType;
import app.ui2.EmptyViewListener;
import app.util.WeakHandler;

public class ImageCategoryFragment extends BaseCategoryFragment<ListGroupItem>
        implements OnPullToRefreshListener, PageController.StateListener, WeakHandler.MessageListener {

    /**
     * Created in setListAdapter; most methods here use it without a null check, so they rely on
     * that setup having run.
     */
    private ImageListAdapter adapter;
    /**
     * Loader for the pages of images, created at the end of setListAdapter; onDestroy is the only
     * place that allows it to be null.
     */
    private ModifyTimeCategoryLoader pageController;
    /**
     * Set by removeDeletedItems when the preview reported deletions and cleared when it reported
     * none; the next preview launch gets its inverse as "use_cache".
     */
    private boolean skipCache;

    /**
     * Message code for the refresh request; at most one is queued at a time because every send
     * removes the earlier ones first.
     */
    private final int refreshMessage = 101;
    /**
     * Delivers the refresh messages back to handleMessage on this fragment.
     */
    private WeakHandler refreshHandler = new WeakHandler(this);

    // Replaces any pending refresh request with a new one.
    private void sendRefreshMessage(String[] refreshPageId, boolean isDelay) {
        Logger.info("handleOperateRefresh: refreshPageId = " + Arrays.asList(refreshPageId)
                + ", isDelay = " + isDelay);

        // Removing first collapses several refresh requests into the last one, whose page ids win;
        // e.g. two operations finishing back to back refresh only the pages named by the second.
        refreshHandler.removeMessages(refreshMessage);
        Message message = Message.obtain();
        message.what = refreshMessage;
        message.obj = refreshPageId;

        // The delayed form waits 1000 ms; handleMessage uses it to retry while the loader or an
        // operation is busy.
        if (isDelay) {
            refreshHandler.sendMessageDelayed(message, 1000);
        } else {
            refreshHandler.sendMessage(message);
        }
    }

    /**
     * Only PictureGroupItem entries open the preview; a tap on any other ListGroupItem kind does
     * nothing.
     */
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            ListGroupItem item = (ListGroupItem) adapter.getItem(position);
            if (item instanceof PictureGroupItem) {
                // Sets the isFromPreview flag before leaving for the preview screen.
                isFromPreview = true;
                FileItem fileItem = ((PictureGroupItem) item).file;

                Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                intent.putExtra("from", 2);
                // The preview gets the current page number, page size and sort order so it can
                // page through the same list, plus whether it may use cached data.
                intent.putExtra("page_number",
                        pageController.getLastPageInfo().getCurrentPageNum());
                intent.putExtra("limit", pageController.getPageSize());
                intent.putExtra("file_item", fileItem);
                intent.putExtra("page_order", pageController.getSortType());
                intent.putExtra("use_cache", !skipCache);

                // Request code 30 is matched in onActivityResult to pick up the ids deleted in the
                // preview.
                startActivityForResult(intent, 30);
                StatHelper.trackItemClick(fileItem.type, "image_category");
            }
        }
    };

    /**
     * Starting or ending selection mode re-evaluates pull-to-refresh through updateRefreshEnable,
     * and menu clicks go to handleActionItem. Rename is enabled and info shown only when exactly
     * one item is checked; e.g. 0 or 2 checked items leave rename disabled and info hidden.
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

    /**
     * True while the loader has a request in flight: opening a page, pull refresh, load more or
     * whole-page refresh. handleMessage uses it to postpone refreshes.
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
     * onRefresh and onLoadMore use this to end the user's gesture at once instead of starting a
     * second request during a whole-page refresh.
     */
    private boolean isWholePageRefreshing() {
        return pageController.getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    /**
     * Matches a picture item whose file id is in the list; items of other kinds never match.
     */
    private static boolean isInDeleteList(List list, ListGroupItem item) {
        return item instanceof PictureGroupItem
                && list.contains(((PictureGroupItem)item).file.fileId);
    }

    // Drops the files deleted in the preview; the next preview then skips the cache.
    private void removeDeletedItems(List<String> fileIds) {
        // A null or empty list clears skipCache, so a preview that ends without deletions lets the
        // next one use the cache again.
        if ((fileIds != null) && (!fileIds.isEmpty())) {
            skipCache = true;
            // The matching items are collected first and removed afterwards, so the list is not
            // changed while the stream is still reading it.
            List<ListGroupItem> deletedItems = adapter.getItems().stream()
                    .filter(item -> isInDeleteList(fileIds, item))
                    .collect(Collectors.toList());
            adapter.getItems().removeAll(deletedItems);
            adapter.notifyDataSetChanged();
        } else {
            skipCache = false;
        }
    }

    @Override
    public void onStateChanged() {
        updatePageState();
    }

    /**
     * The base class gets the back press first; otherwise one loader page is popped, and false
     * comes back only when neither consumed it.
     */
    @Override
    public boolean onBackPressed() {
        if (!super.onBackPressed()) {
            return pageController.popPage();
        }
        return true;
    }

    @Override
    protected void loadNewPage() {
        pageController.reloadTopPage();
    }

    @Override
    public Integer getLayoutRes() {
        return R.layout.image_category;
    }

    @Override
    protected boolean isListEmpty() {
        return adapter.getItems().size() == 0;
    }

    @Override
    public Integer getTitleRes() {
        return R.string.category_image_title;
    }

    @Override
    protected int getNoFileImage() {
        return R.drawable.ic_no_image;
    }

    /**
     * Order of setup: pull-to-refresh listener, adapter with a column count taken from the
     * activity, action mode, grid decoration, span lookup, and last the loader, sorted by local
     * time and opened on root page "0". Loader calls elsewhere are valid only after this ran.
     */
    @Override
    protected void setListAdapter(ActionModeHelper<ListGroupItem> helper) {
        setPullToRefreshListener(this);

        int itemSpan = GridColumnHelper.getFileTileColumns(getActivity());
        adapter = new ImageListAdapter(getContext(), itemSpan);
        adapter.setItemClickListener(itemClickListener);

        helper.setActionModeListener(createActionModeCallback());
        helper.setAdapter(adapter);

        GroupedGridDecoration decoration = new GroupedGridDecoration(getContext(),
                adapter.getItems(), itemSpan);
        helper.addItemDecoration(decoration);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), itemSpan);
        // The lookup gets the adapter and column count so that each position can be given its own
        // span width.
        layoutManager.setSpanSizeLookup(new GridSpanSizeLookup(adapter, itemSpan));
        helper.setLayoutManager(layoutManager);

        pageController = new ModifyTimeCategoryLoader(getContext(), getFileType(), getAccount());
        pageController.setListener(this);
        pageController.setSortType(SortType.LOCAL_TIME);
        pageController.createPage("0", getContext().getString(R.string.root_page_name));
    }

    /**
     * Rename only redraws, copy and move change nothing here, and delete removes the checked
     * items; these three then queue an immediate refresh of the given pages. Any other operation
     * type returns without a refresh.
     */
    @Override
    protected void refreshAfterOperation(FileOperation.OperationType type, String... refreshPageId) {
        Logger.info("handleOperationSuccess type = " + type
                + ", OperateFile = " + adapter.getCheckedItems()
                + ", Adapter File: " + adapter.getItems());
        switch (type) {
            case RENAME:
                adapter.notifyDataSetChanged();
                break;
            case COPY:
            case MOVE:
                break;
            case DELETE:
                adapter.getItems().removeAll(adapter.getCheckedItems());
                // The adapter's file list is rebuilt from the remaining picture items so it
                // matches the grid; e.g. deleting 2 of 10 pictures leaves 8 files.
                List<FileItem> files = new ArrayList<>();
                for (ListGroupItem item : adapter.getItems()) {
                    if (item instanceof PictureGroupItem) {
                        files.add(((PictureGroupItem) item).file);
                    }
                }
                adapter.setFiles(files);
                adapter.notifyDataSetChanged();

                // The empty view appears only when nothing is left and the loader has no further
                // pages; with more pages to load the list stays.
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
        adapter.setFiles(pageController.getLastPageInfo().getData());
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

    /**
     * Builds a new EmptyFilter with null on each call; setListAdapter passes it to the loader.
     */
    @Override
    public FileException getFileType() {
        return new EmptyFilter(null);
    }

    @Override
    public void onRefresh() {
        // A pull during a whole-page refresh only stops the spinner, because that refresh is
        // already reloading the list.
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
        return adapter.getCheckedFiles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("ImageFragment: onActivityResult, request code is " + requestCode);
        // Only a successful result for request code 30 is handled; its "delete_ids" list drives
        // removeDeletedItems.
        if (resultCode == Activity.RESULT_OK && requestCode == 30) {
            removeDeletedItems(data.getStringArrayListExtra("delete_ids"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatHelper.trackPageView("image_category");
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
        // During a whole-page refresh the load-more gesture just finishes; otherwise the next page
        // is loaded if the loader reports more, or the footer shows there is no more.
        if (isWholePageRefreshing()) {
            finishLoadingMore();
        } else {
            if (pageController.getLastPageInfo().hasMore()) {
                pageController.loadMore();
            } else {
                showNoMoreData();
            }
        }
    }
}
