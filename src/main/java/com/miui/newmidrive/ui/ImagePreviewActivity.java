/*
 * Shows a swipeable full-screen preview of images and lets the user delete or download the one on
 * screen. onCreate builds the views, then parseIntent picks a loader task from the from extra and
 * gives it this activity as its callback. onLoadResult stores the loaded list, hands it to the
 * adapter and moves to the starting item. currentItem follows the visible page through
 * onPageSelected and is the target of each delete and download, whose progress comes back through
 * OperationListener. Deleted file ids collect in deletedIds and go back as the activity result
 * through finishWithDeletedIds.
 */
package com.miui.newmidrive.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miui.newmidrive.R;

import app.category.BaseActivity;
import app.convert.DeleteOperation;
import app.convert.DownloadOperation;
import app.convert.FileOperation;
import app.filelist.EmptyFilter;
import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.PrivacyStatus;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.filelist2.PageLoadCallback;
import app.filelist3.FileListTask;
import app.filelist3.FileQueryLoader;
import app.filelist3.LocalFileTask;
import app.filelist3.PagedPreviewTask;
import app.filelist3.PreviewTask;
import app.filelist3.Task;
import app.filelist3.UploadFileLoader;
import app.log.Logger;
import app.preview.PhotoPreviewAdapter;
import app.stats.StatHelper;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.util.DateUtils;
import app.util.MeteredNetworkDialogs;
import app.util.Preconditions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miuix.appcompat.app.o_2;
import miuix.appcompat.app.x_2;
import miuix.viewpager.widget.ViewPager;

/**
 * Image preview activity.
 */
public class ImagePreviewActivity extends BaseActivity implements PhotoPreviewAdapter.PreviewListener, PageLoadCallback, androidx.viewpager.widget.ViewPager.OnPageChangeListener {
    /**
     * Values of the from extra. parseIntent dispatches on them and throws for any value without a
     * case, including the default 0.
     */
    private static final String EXTRA_FROM = "from";
    private static final int FROM_FILE_LIST = 1;
    private static final int FROM_RECENT_FILE = 2;
    private static final int FROM_SEARCH = 3;
    private static final int FROM_IMAGE_PICKER = 4;
    private static final int FROM_DOWNLOAD = 5;
    private static final int FROM_UPLOAD = 6;
    private static final int FROM_RECYCLE_BIN = 7;
    private static final String EXTRA_FILE_ITEM = "file_item";

    /**
     * The item on screen. It is first set from the launch extra, then replaced by the matching
     * list instance once loading finishes, and it is moved by onPageSelected and by deletions.
     */
    private FileItem currentItem;
    /**
     * Null until a load succeeds. A successful delete checks for null and finishes at once when it
     * is.
     */
    private List<FileItem> fileItems;
    private int from;
    /**
     * The running load task, kept so that onLoadResult can read its result and onDestroy can
     * cancel it.
     */
    private Task<FileListResult> requester;
    private boolean uiVisible = true;
    /**
     * Delete and download operations between onStarted and onFinished. onStop cancels and clears
     * them.
     */
    private List<FileOperation> operations = new ArrayList<>();

    /**
     * Set to true by the first load result, whether it succeeded or failed. A menu created before
     * then keeps group 0 hidden.
     */
    private boolean menuEnabled;
    private View loadingView;
    private PhotoPreviewAdapter adapter;
    private ViewGroup container;
    private ViewPager viewPager;
    /**
     * Ids of items deleted while the preview is open, returned to the caller under delete_ids.
     */
    private List<String> deletedIds;
    private miuix.appcompat.app.a_2 actionBar;
    private Menu optionsMenu;

    /**
     * Flips between the normal view and an immersive one. Going immersive hides the menu items and
     * turns the background black, and flipping back restores both. onItemClick calls this on each
     * item click.
     */
    private void toggleUiVisibility() {
        uiVisible = !uiVisible;
        if (uiVisible) {
            if (actionBar != null) {
                actionBar.D();
            }
            setMenuItemsVisible(true);
            container.setBackgroundResource(R.color.day_white_night_black);
        } else {
            if (actionBar != null) {
                actionBar.l();
            }
            setMenuItemsVisible(false);
            container.setBackgroundResource(android.R.color.black);
        }
    }

    /**
     * Each cancelled operation is dropped from the list here, so a later onFinished for it removes
     * nothing.
     */
    private void cancelOperations() {
        if (!operations.isEmpty()) {
            for (FileOperation operation : operations) {
                operation.cancel();
            }
            operations.clear();
        }
    }

    /**
     * Maps the failure reason to a message, falling back to exception_default for any reason not
     * named here.
     */
    private void showLoadError(LoadResult.FailureReason failedReason) {
        int messageId = R.string.exception_default;
        if (failedReason == PageError.NETWORK_NOT_AVAILABLE) {
            messageId = R.string.exception_net_not_available;
        } else if (failedReason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            messageId = R.string.exception_not_support_modify_for_overseas_user;
        }
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
    }

    /**
     * Both listeners report the choice to StatHelper. Only the confirm listener deletes: it wraps
     * currentItem, as it is at click time, in a one-element set and sends the results to a new
     * OperationListener.
     */
    private void showDeleteDialog() {
        new o_2.a_2(this).
                r(R.string.operation_delete)
                .g(DeleteOperation.getDeleteDescription(this))
                .i(R.string.operation_delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatHelper.trackDeleteConfirm(false, "image_preview");
                    }
                })
                .n(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatHelper.trackDeleteConfirm(true, "image_preview");
                        Set<FileItem> toDelete = new HashSet<>();
                        toDelete.add(currentItem);
                        new DeleteOperation(
                                ImagePreviewActivity.this,
                                toDelete,
                                new OperationListener(),
                                getAccount()
                        ).start();
                    }
                })
                .u();
    }

    /**
     * On a metered network the download starts only from the confirmation listener; otherwise it
     * starts at once.
     */
    private void confirmAndStartDownload() {
        if (MeteredNetworkDialogs.isMeteredConfirmNeeded(this)) {
            MeteredNetworkDialogs.showDownloadDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            });
        } else {
            startDownload();
        }
    }

    // 下载或删除失败
    private void showOperationError(FileOperation.OperationType type, LoadResult result) {
        // Only delete failures show a toast. For any other operation type resId stays 0 and
        // nothing is shown, and delete reasons outside the four checked ones use
        // exception_default.
        int resId = 0;
        if (type == FileOperation.OperationType.DELETE) {
            resId = R.string.exception_default;
            if (result.failedReason == PageError.NETWORK_NOT_AVAILABLE) {
                resId = R.string.exception_net_not_available;
            } else if (result.failedReason == PageError.DELETE_FILE_NULL) {
                resId = R.string.exception_delete_file_null;
            } else if (result.failedReason == PageError.PARAM_ERROR) {
                resId = R.string.exception_param_error;
            } else if (result.failedReason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
                resId = R.string.exception_not_support_modify_for_overseas_user;
            }
        }
        if (resId != 0) {
            Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
        }
    }

    // 删除或者下载成功
    private void onOperationSucceeded(FileOperation.OperationType type) {
        // Downloads only show a toast. A delete also removes the item from the pager and chooses
        // the next item to show.
        if (type == FileOperation.OperationType.DOWNLOAD) {
            Toast.makeText(this, R.string.operation_transport_success, Toast.LENGTH_SHORT).show();
        } else if (type == FileOperation.OperationType.DELETE) {
            Toast.makeText(this, R.string.delete_file_success, Toast.LENGTH_SHORT).show();
            // Without a loaded list there is no neighbour to move to, so the id is recorded and
            // the activity closes.
            if (fileItems == null) {
                deletedIds.add(currentItem.fileId);
                finishWithDeletedIds();
                return;
            }
            // The index is taken before removal so that it can name the neighbour afterwards.
            int index = fileItems.indexOf(currentItem);
            fileItems.remove(currentItem);
            // Taken before notifyDataSetChanged: when the pager moves off the removed last page,
            // onPageSelected already points currentItem at another image.
            deletedIds.add(currentItem.fileId);
            adapter.notifyDataSetChanged();
            Logger.info(fileItems);
            if (!fileItems.isEmpty()) {
                // After removal the same index names the item that followed the deleted one; it
                // steps back only when the deleted item was last. With three items, deleting index
                // 2 leaves size 2, so index becomes 1; deleting index 1 keeps index 1, which now
                // holds the former third item.
                if (index >= fileItems.size()) {
                    index--;
                }
                currentItem = fileItems.get(index);
                updateTitle(currentItem.localModifyTime, currentItem.getTitle());
            } else {
                // Deleting the last remaining image closes the preview and returns the ids.
                finishWithDeletedIds();
            }
        }
    }

    /**
     * PageLoadCallback hook that shows loadingView; onLoadResult hides it again.
     */
    @Override
    public void refresh() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadResult(LoadResult result) {
        loadingView.setVisibility(View.GONE);
        // On success the list is read from the task's result, not from the LoadResult argument,
        // and the pager then moves to the starting item. On failure fileItems keeps its earlier
        // value and only a toast appears. Either way the menu is unlocked afterwards.
        if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
            fileItems = requester.getResult().items;
            Logger.info(fileItems);
            scrollToCurrentItem();
        } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
            showLoadError(result.failedReason);
        }
        menuEnabled = true;
        if (optionsMenu != null) {
            optionsMenu.setGroupVisible(0, true);
        }
    }

    /**
     * Reads every extra that startPreviewActivity writes, using defaults for any that a launcher
     * left out, and starts the loader that matches from.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        from = intent.getIntExtra(EXTRA_FROM, 0);
        currentItem = (FileItem) intent.getSerializableExtra(EXTRA_FILE_ITEM);
        // Created here rather than at its declaration; onOperationSucceeded and
        // finishWithDeletedIds rely on it being non-null from this point on.
        deletedIds = new ArrayList<>();

        intent.getStringExtra("group_id");
        String pageId = intent.getStringExtra("parent_id");
        String pageName = intent.getStringExtra("page_name");
        int pageNumber = intent.getIntExtra("page_number", 0);
        int limit = intent.getIntExtra("limit", 0);
        intent.getBooleanExtra("report_operate", true);
        boolean useCache = intent.getBooleanExtra("use_cache", true);
        SortType type = (SortType) intent.getSerializableExtra("page_order");
        String queryString = intent.getStringExtra("query_string");
        FileCategory category = (FileCategory) intent.getSerializableExtra("type");
        PrivacyStatus privacyStatus = (PrivacyStatus) intent.getSerializableExtra("privacy_status");

        // Each branch assigns and starts requester; an unmatched from throws instead.
        switch (from) {
            case FROM_FILE_LIST:
                loadFromFileList(pageId, pageName, pageNumber, type, limit, privacyStatus, useCache);
                break;
            case FROM_RECENT_FILE:
                loadFromCategory(limit, pageNumber, type, useCache);
                break;
            case FROM_SEARCH:
                loadFromSearch(pageId, pageName, limit, pageNumber, queryString, category, type);
                break;
            case FROM_IMAGE_PICKER:
                loadFromImagePicker(limit);
                break;
            case FROM_DOWNLOAD:
                loadFromDownload(limit);
                break;
            case FROM_UPLOAD:
                loadFromUpload(limit);
                break;
            default:
                throw new IllegalArgumentException("intent param from is null");
        }
    }

    /**
     * Loads the images of a file category.
     */
    private void loadFromCategory(int limit, int pageNumber, SortType type, boolean useCache) {
        Logger.info("image preview from category, limit = " + limit +
                ", pageNumber = " + pageNumber + ", mCurrentItem = " + currentItem
                + ", fileOrder = " + type + ", useCache = " + useCache);

        requester = new FileListTask(
                this,
                new EmptyFilter(null),
                pageNumber,
                limit,
                type,
                this,
                getAccount(),
                useCache);
        requester.start();
    }

    private void loadFromDownload(int limit) {
        Logger.info("image preview from download, limit = " + limit + ", mCurrentItem = " + currentItem);
        requester = new PreviewTask(currentItem, limit, this);
        requester.start();
    }

    private void loadFromFileList(String pageId, String pageName, int pageNumber, SortType type, int limit, PrivacyStatus privacyStatus, boolean useCache) {
        Logger.info("image preview from file list, pageId = " + pageId +
                ", pageName = " + pageName + "pageNumber: " + pageNumber + ", limit = " + limit +
                ", privacyStatus = " + privacyStatus + ", mCurrentItem = " + currentItem,
                ", useCache = " + useCache);

        // Receives the folder page, page number, sort order, privacy status and cache flag from
        // the intent, together with currentItem.
        requester = new PagedPreviewTask(this, pageId, pageName, currentItem,
                pageNumber, limit, this, type, privacyStatus, getAccount(), useCache);
        requester.start();
    }

    private void loadFromImagePicker(int limit) {
        Logger.info("image preview from image picker, limit = " + limit + ", mCurrentItem = " + currentItem);
        requester = new LocalFileTask(this, limit, this, getAccount());
        requester.start();
    }

    private void loadFromSearch(String pageId, String pageName, int limit,
                                int pageNumber, String queryString, FileCategory category, SortType type) {
        Logger.info("image preview from search, pageId = " + pageId +
                ", pageName = pageNumber: " + pageNumber + pageName + ", limit = " + limit +
                ", mCurrentItem = " + currentItem + ", queryString = " + queryString +
                ", fileType = " + category + ", fileOrder = " + type);
        // Search loading also carries the query string and file category, so the previewed set
        // follows the caller's search.
        requester = new FileQueryLoader(
                this, pageId, pageName, category, currentItem, queryString, pageNumber, limit, type, this, getAccount());
        requester.start();
    }

    private void loadFromUpload(int limit) {
        Logger.info("image preview from upload, limit = " + limit + ", mCurrentItem = " + currentItem);
        requester = new UploadFileLoader(this, currentItem, limit, this);
        requester.start();
    }

    /**
     * The adapter receives this activity for both of its arguments, and the activity also listens
     * for page changes on the pager.
     */
    private void initViews() {
        actionBar = getAppCompatActionBar();
        actionBar.s(new ColorDrawable(getResources().getColor(R.color.day_white_night_black)));
        container = (ViewGroup) findViewById(R.id.image_container);

        loadingView = findViewById(R.id.file_loading);
        viewPager = (ViewPager) findViewById(R.id.vp_pager);
        adapter = new PhotoPreviewAdapter(this, this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * A positive timestamp passes the full date and the clock time to the action bar. Zero or a
     * negative value passes the item name and null instead.
     */
    private void updateTitle(long timeStamp, String itemName) {
        if (actionBar != null) {
            if (timeStamp > 0) {
                actionBar.B(DateUtils.getFullDate(this, timeStamp));
                actionBar.z(DateUtils.formatClock(timeStamp));
            } else {
                actionBar.B(itemName);
                actionBar.z(null);
            }
        }
    }

    /**
     * findCurrentInList swaps in the list's own instance, so indexOf finds it. A positive index is
     * passed to the pager's K with false. Index 0 calls onPageSelected(0) directly, which sets the
     * title and records the preview. A missing item finishes the activity without setting a
     * result.
     */
    private void scrollToCurrentItem() {
        if (findCurrentInList()) {
            adapter.setItems(fileItems);
            adapter.notifyDataSetChanged();
            int index = fileItems.indexOf(currentItem);
            if (index > 0) {
                viewPager.K(index, false);
            } else {
                onPageSelected(0);
            }
        } else {
            finish();
        }
    }

    /**
     * The cast holds because parseIntent creates deletedIds as an ArrayList. The result is
     * RESULT_OK even when nothing was deleted.
     */
    private void finishWithDeletedIds() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("delete_ids", (ArrayList<String>) deletedIds);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Always false for previews opened from upload; otherwise it follows uiVisible as toggled by
     * clicks.
     */
    public boolean canShowUi() {
        return from == FROM_UPLOAD ? false : uiVisible;
    }

    /**
     * Start file download task.
     */
    private void startDownload() {
        // Downloads only currentItem, as a one-element set, and reports back through a new
        // OperationListener.
        Set<FileItem> toDownload = new HashSet<FileItem>();
        toDownload.add(currentItem);
        Logger.info("item:" + currentItem);
        new DownloadOperation(this, getAccount(), toDownload, new OperationListener()).startDownload();
    }


    /**
     * To launch the activity from download category.
     */
    public static void launchFromDownload(x_2 fragment, int limit, FileItem item) {
        // The download, image-picker and upload launchers use the same checks and pass only from,
        // limit and item; every other extra is null or 0.
        Preconditions.checkNotNull(fragment, "fragment is null");
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(item, "fileItem is null");

        startPreviewActivity(fragment.getContext(), FROM_DOWNLOAD, null, null, null, 0, limit, item, null, null, null, null);
    }

    /**
     * To launch the activity from image picker.
     */
    public static void launchFromImagePicker(x_2 fragment, int limit, FileItem item) {
        Preconditions.checkNotNull(fragment, "fragment is null");
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(item, "fileItem is null");

        startPreviewActivity(fragment.getContext(), FROM_IMAGE_PICKER, null, null, null, 0, limit, item, null, null, null, null);
    }

    private static void startPreviewActivity(Context context, int from, String groupId, String pageId, String pageName, int pageNumber,
                                             int limit, FileItem item, SortType type, String queryString, FileCategory category, PrivacyStatus privacyStatus) {
        // Writes every extra parseIntent reads, under the same keys. report_operate is false only
        // when from is FROM_RECYCLE_BIN.
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra("group_id", groupId);
        intent.putExtra("parent_id", pageId);
        intent.putExtra("page_name", pageName);
        intent.putExtra("page_number", pageNumber);
        intent.putExtra("limit", limit);
        intent.putExtra(EXTRA_FILE_ITEM, item);
        intent.putExtra("report_operate", from != FROM_RECYCLE_BIN);
        intent.putExtra("page_order", type);
        intent.putExtra("query_string", queryString);
        intent.putExtra("type", category);
        intent.putExtra("privacy_status", privacyStatus);
        context.startActivity(intent);
    }

    /**
     * To launch the activity from upload.
     */
    public static void launchFromUpload(x_2 fragment, int limit, FileItem item) {
        Preconditions.checkNotNull(fragment, "fragment is null");
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(item, "fileItem is null");

        startPreviewActivity(fragment.getContext(), FROM_UPLOAD, null, null, null, 0, limit, item, null, null, null, null);
    }

    /**
     * To launch the activity from search result.
     */
    public static void launchFromSearch(
            Activity activity,
            String pageId,
            String pageName,
            int pageNumber,
            int limit,
            SortType type,
            FileItem item,
            String queryString,
            FileCategory category) {
        // Unlike the other launchers, search requires the page, a positive pageNumber, a sort
        // order and a query. category is passed through unchecked.
        Preconditions.checkNotNull(activity, "activity is null");
        Preconditions.checkNotNull(pageId, "pageId is null");
        Preconditions.checkNotNull(pageName, "pageName is null");
        Preconditions.checkPositive(pageNumber, "pageNumber is not greater than zero: " + pageNumber);
        Preconditions.checkPositive(limit, "limit is not greater than zero: " + limit);
        Preconditions.checkNotNull(type, "fileOrder is null");
        Preconditions.checkNotNull(item, "fileItem is null");
        Preconditions.checkNotNull(queryString, "queryString is null");

        startPreviewActivity(activity, FROM_SEARCH, null, pageId, pageName, pageNumber, limit, item, type, queryString, category, null);
    }


    /**
     * Matches by fileId rather than by equals. On a miss it shows exception_file_no_exist and
     * returns false, leaving currentItem unchanged.
     */
    private boolean findCurrentInList() {
        FileItem item = null;
        for (int i = 0; i < fileItems.size(); i++) {
            if (fileItems.get(i).fileId.equals(currentItem.fileId)) {
                item = fileItems.get(i);
                break;
            }
        }
        if (item != null) {
            currentItem = item;
            return true;
        }
        Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        // initViews runs before parseIntent so that the views and adapter exist before any loader
        // starts.
        initViews();
        parseIntent();
        StatHelper.trackPageView("image_preview");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // There is no menu for local items or upload previews. In that case optionsMenu stays
        // null, and every later menu update skips it.
        if (!currentItem.isLocal() && from != FROM_UPLOAD) {
            MenuInflater inflater = getMenuInflater();
            Logger.info(from);
            inflater.inflate(R.menu.preview_image_menu, menu);
            optionsMenu = menu;
            optionsMenu.setGroupVisible(0, menuEnabled);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the load task if one was started, then clears the adapter's holders.
        if (requester != null) {
            requester.cancel();
            Logger.info("destroy Requester");
        }
        adapter.clearAllHolders();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns the deleted ids the same way back does. Delete and download are reported to
        // StatHelper before acting on currentItem.
        switch (item.getItemId()) {
            case android.R.id.home:
                finishWithDeletedIds();
                return true;
            case R.id.action_delete:
                StatHelper.trackImageOperation(FileOperation.OperationType.DELETE, "image_preview");
                showDeleteDialog();
                return true;
            case R.id.action_download:
                StatHelper.trackImageOperation(FileOperation.OperationType.DOWNLOAD, "image_preview");
                confirmAndStartDownload();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every delete or download still in operations is cancelled when the activity stops.
        cancelOperations();
    }

    /**
     * Sets each item's visibility one by one, whereas onLoadResult switches group 0 as a whole.
     */
    public void setMenuItemsVisible(boolean visible) {
        if (optionsMenu != null) {
            for (int i = 0; i < optionsMenu.size(); i++) {
                optionsMenu.getItem(i).setVisible(visible);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super handles the back press.
        finishWithDeletedIds();
        super.onBackPressed();
    }

    @Override
    public void onItemClick(View view, int position) {
        toggleUiVisibility();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.info("onPageSelected: " + position);
        // currentItem follows the visible page, so delete and download act on the image being
        // shown; the title and a preview-open stat are updated for it.
        currentItem = fileItems.get(position);
        updateTitle(currentItem.localModifyTime, currentItem.getTitle());
        StatHelper.trackPreviewOpen(currentItem.type);
    }


    /**
     * Handles both delete and download. onStarted shows loadingView and records the operation.
     * onFinished routes by result code, then removes the operation and hides loadingView.
     * Cancelled results are only logged.
     */
    private class OperationListener implements FileOperation.OperationCallback {

        @Override
        public void onPending(FileOperation operation) {
            Logger.info("onOperationProgressUpdate: " + operation.getProgress());
        }

        @Override
        public void onStarted(FileOperation operation) {
            Logger.info("onOperationStart: " + operation.getType());
            loadingView.setVisibility(View.VISIBLE);
            operations.add(operation);
        }

        @Override
        public void onFinished(FileOperation operation) {
            LoadResult result = operation.getResult();
            Logger.info("onOperationProgressUpdate: " + result);
            if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                onOperationSucceeded(operation.getType());
            } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                Logger.warn("operate is canceled");
            } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                showOperationError(operation.getType(), result);
            }
            operations.remove(operation);
            loadingView.setVisibility(View.GONE);
        }

    }

}
