/*
 * Runs a cloud-drive file search screen. Each trimmed edit in the action-bar search box passes the
 * keyword to a DrivePageController, which loads result pages and reports state changes back
 * through onStateChanged, where loadPage and onDataLoaded fill the FileListAdapter. Tapping a
 * folder result pushes a page onto the controller's stack, and back pops it; tapping a file opens
 * a preview activity chosen by its category. Selecting items starts an action mode whose menu
 * launches delete, download, move, copy, rename or detail operations. Each of these operations
 * reports to an OperationListener, which tracks it in runningOperations, drives the progress
 * dialog and routes the result to a per-type success or error handler. Refreshes after operations
 * go through a WeakHandler message that is re-queued every second while a page request or
 * operation is still running.
 */
package com.miui.newmidrive.ui;

import app.actionmode.ActionModeCallback;

import app.preview.FileListAdapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import miuix.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.category.BaseActivity;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.ListContainerView;

import app.ui2.EmptyViewListener;
import app.ui2.FileDetailDialog;
import app.ui2.FileNameInputDialog;

import app.filebrowser.ScrollPositions;
import app.filebrowser.StorageHelper;

import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.filelist.EmptyFilter;
import app.filelist.ParseException2;
import app.filelist.QuotaException;

import app.files.RecentFileItem;

import app.list.ActionModeHelper;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;

import app.log.Logger;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import app.convert.DeleteOperation;
import app.convert.DetailOperation;
import app.convert.DownloadOperation;
import app.convert.FileOperation;
import app.convert.MoveOperation;
import app.convert.RenameTask;

import app.filelist2.DrivePageController;
import app.filelist2.LoadResult;
import app.filelist2.PageController;
import app.filelist2.PageError;

import app.stats.StatHelper;

import app.util.CloudHelper;
import app.util.KeyboardHelper;
import app.util.MeteredNetworkDialogs;
import app.util.ResourceHelper;
import app.util.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchActivity extends BaseActivity
        implements OnPullToRefreshListener, PageController.StateListener, WeakHandler.MessageListener {

    /**
     * Shows the soft keyboard at most once. The checks are repeated here because the view may have
     * detached, or the window may have lost focus, during the 100 ms delay. mFocusPending is
     * cleared only after a show succeeds, so later focus gains do nothing.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            if (mFocusPending && mSearchInput != null && mSearchInput.isAttachedToWindow() && SearchActivity.this.hasWindowFocus()) {
                KeyboardHelper.setKeyboardVisible(SearchActivity.this.getApplicationContext(), true, mSearchInput);
                mFocusPending = false;
            }

        }
    };

    /**
     * Used while the search box is not yet attached to a window. On attach it unregisters itself,
     * so it fires only once, and then retries showKeyboardDelayed.
     */
    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
            SearchActivity.this.showKeyboardDelayed();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    private TextView headerText;
    private ListContainerView listContainer;
    /**
     * Category read from the "file_type" extra in onCreate and passed to the DrivePageController
     * constructor.
     */
    private FileCategory fileType;
    private DrivePageController pageController;
    private FileListAdapter adapter;
    /**
     * Stays null if the action bar is missing, which is why showKeyboardDelayed and onDestroy
     * check it before use.
     */
    private EditText mSearchInput;
    /**
     * Last keyword sent to the controller. The text watcher compares new text against it, so text
     * that trims to the same keyword does not restart the search. onDataLoaded also puts it into
     * the header hint.
     */
    private String keyword;
    /**
     * Created once in initViews and reused for every operation. showOperationProgress configures
     * it each time, and onStop dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set when SelectDirActivity returns a destination, so the next onStart skips its own refresh
     * and leaves it to the copy or move result. onStart clears it again.
     */
    private boolean fromMoveOrCopy;
    /**
     * Message code for refresh requests. handleMessage, refreshPage and onDestroy use the literal
     * 101, so that value and this field must stay equal.
     */
    private final int refreshWhat = 101;
    /**
     * Delivers queued refresh messages back to handleMessage on this activity.
     */
    private WeakHandler refreshHandler = new WeakHandler(this);
    /**
     * Destination folder id returned by SelectDirActivity. The copy and move handlers refresh this
     * id together with the current page.
     */
    private String pageId;
    /**
     * Holds operations between onStarted and onFinished. hasRunningOperation defers refreshes
     * while any of them is running, and onStop cancels them all.
     */
    private List<FileOperation> runningOperations = new ArrayList<>();
    private boolean mFocusPending = true;
    /**
     * Owns the action mode plus the list's layout manager and adapter binding, all set up in
     * initListAndController.
     */
    private ActionModeHelper<RecentFileItem> selectionController;

    public SearchActivity() {
    }

    /**
     * Builds the action-mode listener. Both creation and destruction of the mode call
     * updateRefreshEnable; creation also hides the keyboard, and menu clicks go to
     * handleActionItem.
     */
    private ActionModeHelper.ActionModeListener getActionModeCallback() {
        return new ActionModeCallback() {
            @Override
            public void onActionModeDestroyed(ActionMode mode) {
                super.onActionModeDestroyed(mode);
                SearchActivity.this.updateRefreshEnable();
            }

            @Override
            public void onActionItemClicked(ActionMode mode, MenuItem item) {
                super.onActionItemClicked(mode, item);
                SearchActivity.this.handleActionItem(item.getItemId());
            }

            @Override
            public void onSelectionUpdated(ActionMode mode) {
                // Rename and info need exactly one selected item. With two selected, rename is
                // disabled and info is hidden; with one, both are available.
                super.onSelectionUpdated(mode);
                int selectedSize = SearchActivity.this.adapter.getSelectedItems().size();
                mode.getMenu().findItem(R.id.action_rename).setEnabled(selectedSize == 1);
                mode.getMenu().findItem(R.id.action_info).setVisible(selectedSize == 1);
            }

            @Override
            public void onActionModeCreated(ActionMode mode) {
                super.onActionModeCreated(mode);
                KeyboardHelper.setKeyboardVisible(SearchActivity.this.getApplicationContext(), false, mSearchInput);
                SearchActivity.this.updateRefreshEnable();
            }
        };
    }

    /**
     * Valid only after initListAndController, because selectionController is created there.
     */
    private boolean isSelectionMode() {
        return selectionController.isActionModeActive();
    }

    /**
     * Returns true as soon as any tracked operation reports isRunning. Entries that are no longer
     * running do not count, and an empty list gives false.
     */
    private boolean hasRunningOperation() {
        if (!this.runningOperations.isEmpty()) {
            Iterator iterator = this.runningOperations.iterator();

            while(iterator.hasNext()) {
                FileOperation operation = (FileOperation)iterator.next();
                if (operation.isRunning()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Checks for the four in-progress states. The matching done and cancel states count as idle,
     * so handleMessage may start a whole-page refresh when one of those is current.
     */
    private boolean isPageRequesting() {
        PageController.State state = this.pageController.getState();
        Logger.debug(state);
        return state == PageController.State.STATE_INIT_NEW_PAGE || state == PageController.State.STATE_PULL_REFRESH || state == PageController.State.STATE_PULL_LOAD_MORE || state == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    /**
     * Lets onRefresh and onLoadMore end a pull gesture at once instead of starting a request that
     * would overlap a whole-page refresh.
     */
    private boolean isWholePageRefreshing() {
        return this.pageController.getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    /**
     * Replaces the action bar content with the custom search view at full width and height. It
     * wires the cancel button to hide the keyboard and close the screen, and attaches the text
     * watcher and editor listener. Without an action bar, only a warning is logged and none of
     * this is set up.
     */
    private void setupActionBar() {
        ActionBar actionBar = this.getAppCompatActionBar();
        if (actionBar == null) {
            Logger.warn("actionbar is null");
        } else {
            actionBar.v(false);
            actionBar.x(true);
            View customActionView = this.getLayoutInflater().inflate(R.layout.custom_search_view, null);
            actionBar.setCustomView(customActionView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            this.mSearchInput = (EditText)customActionView.findViewById(android.R.id.input);
            customActionView.findViewById(R.id.search_btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardHelper.setKeyboardVisible(SearchActivity.this.getApplicationContext(), false, mSearchInput);
                    SearchActivity.this.finish();
                }
            });
            this.mSearchInput.setHint(R.string.search_error_hint);
            // setFallbackLineSpacing exists only from API 28, hence the version check.
            if (Build.VERSION.SDK_INT >= 28) {
                this.mSearchInput.setFallbackLineSpacing(false);
            }

            this.mSearchInput.addTextChangedListener(this.textWatcher);
            this.mSearchInput.setOnEditorActionListener(this.editorActionListener);
        }
    }

    /**
     * Schedules focusRunnable, first removing any earlier post so at most one is pending. If the
     * box is not attached, it waits through attachListener, which is removed and re-added so it is
     * never registered twice. If it is attached but the window lacks focus, it returns and
     * onWindowFocusChanged calls again later. Otherwise it posts with a 100 ms delay.
     */
    private void showKeyboardDelayed() {
        if (this.mSearchInput != null) {
            this.mSearchInput.removeCallbacks(this.focusRunnable);
            if (!this.mSearchInput.isAttachedToWindow()) {
                this.mSearchInput.removeOnAttachStateChangeListener(this.attachListener);
                this.mSearchInput.addOnAttachStateChangeListener(this.attachListener);
            } else {
                if (!this.hasWindowFocus()) {
                    return;
                }

                this.mSearchInput.postDelayed(this.focusRunnable, 100L);
            }

        }
    }

    /**
     * Reports false regardless of the actual window mode.
     */
    @Override
    protected boolean isInMultiWindow() {
        return false;
    }

    /**
     * Storage-full dialog used by copy. The upgrade button records a click and opens membership;
     * the dialog's exposure is recorded under "search_page" each time it is shown.
     */
    private void showStorageFullDialog() {
        (new AlertDialog.Builder(this)).r(R.string.dialog_copy_storage_full_title).f(R.string.dialog_copy_storage_full_desc).i(android.R.string.cancel, null).n(R.string.dialog_storage_full_upgrade, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatHelper.trackClickWithPage("upgrade_storage_by_copy", "search_page");
                CloudHelper.openMembership(SearchActivity.this, true);
            }
        }).u();
        StatHelper.trackExposeWithPage("storage_full_notice_by_copy", "search_page");
    }

    /**
     * Entry point for this screen. The category goes in as the "file_type" extra, which onCreate
     * reads back with getSerializableExtra. The same transition pair is applied here and in
     * finish().
     */
    public static void start(Activity activity, FileCategory fileType) {
        Intent i = new Intent(activity, SearchActivity.class);
        i.putExtra("file_type", fileType);
        activity.startActivity(i);
        activity.overridePendingTransition(17432576, 17432577);
    }

    /**
     * Records the operation type for statistics, then dispatches to the handler for the clicked
     * menu id. Ids not listed do nothing.
     */
    public void handleActionItem(int actionItemId) {
        Logger.debug("onActionItemClicked: " + this.pageController.getState());
        switch (actionItemId) {
            case R.id.action_delete:
                StatHelper.trackOperation(FileOperation.OperationType.DELETE, "search_page");
                this.showDeleteConfirmDialog();
                break;
            case R.id.action_download:
                StatHelper.trackOperation(FileOperation.OperationType.DOWNLOAD, "search_page");
                this.startDownloadWithCheck();
                break;
            case R.id.action_move:
                StatHelper.trackOperation(FileOperation.OperationType.MOVE, "search_page");
                this.chooseMoveDestination();
                break;
            case R.id.action_copy:
                StatHelper.trackOperation(FileOperation.OperationType.COPY, "search_page");
                this.chooseCopyDestination();
                break;
            case R.id.action_rename:
                StatHelper.trackOperation(FileOperation.OperationType.RENAME, "search_page");
                this.showRenameDialog();
                break;
            case R.id.action_info:
                StatHelper.trackOperation(FileOperation.OperationType.DETAIL, "search_page");
                this.showDetail();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Same transition pair that start() applies when the screen opens.
        this.overridePendingTransition(17432576, 17432577);
    }

    /**
     * Handles refresh messages, whose obj is the page-id array from refreshPage. While a page
     * request or an operation is in progress, the same ids are re-queued with a one-second delay.
     * Example: a delete finishes during a pull refresh, so the first message sees
     * STATE_PULL_REFRESH and reposts after 1000 ms. Once the state is idle, refreshWholePage
     * reloads those ids.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 101) {
            String[] pageIdArray = (String[])msg.obj;
            if (this.isPageRequesting() || this.hasRunningOperation()) {
                Logger.warn("pageController is requesting");
                this.refreshPage(pageIdArray, true);
                return;
            }

            Logger.debug("wholePageRefresh");
            this.pageController.refreshWholePage(pageIdArray);
        }

    }

    /**
     * Pull-to-refresh callback. During a whole-page refresh the gesture is ended immediately
     * rather than starting a second request.
     */
    @Override
    public void onRefresh() {
        if (this.isWholePageRefreshing()) {
            this.listContainer.finishRefresh();
        } else {
            this.pageController.pullRefresh();
        }

    }

    /**
     * Request code 100 is shared by move and copy. The type_param returned by SelectDirActivity
     * decides which one runs, and the returned page_id becomes the destination.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("requestCode = " + requestCode + ", resultCode = " + resultCode);
        // -1 is Activity.RESULT_OK
        if (resultCode == -1 && requestCode == 100) {
            this.fromMoveOrCopy = true;
            this.pageId = data.getStringExtra("page_id");
            this.startCopyOperation(data.getIntExtra("type_param", 0));
        }

    }

    /**
     * Back first ends selection mode, then pops a folder page pushed by a result click. The
     * activity closes only when popPage returns false or there is no controller.
     */
    @Override
    public void onBackPressed() {
        if (this.isSelectionMode()) {
            this.selectionController.finishActionMode();
        } else {
            if (this.pageController != null) {
                boolean popPage = this.pageController.popPage();
                if (popPage) {
                    return;
                }
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: initListAndController needs the list container found in
        // initViews, and updateRefreshEnable needs the adapter created in initListAndController.
        super.onCreate(savedInstanceState);
        this.fileType = (FileCategory)this.getIntent().getSerializableExtra("file_type");
        this.setContentView(R.layout.activity_search_file);
        this.setupActionBar();
        this.initViews();
        this.initListAndController();
        this.updateRefreshEnable();
        this.showKeyboardDelayed();
        StatHelper.trackPageView("search_page");
    }

    @Override
    public void onDestroy() {
        // Removing the controller listener and queued refresh messages keeps onStateChanged and
        // handleMessage from running after destruction.
        super.onDestroy();
        if (this.mSearchInput != null) {
            this.mSearchInput.removeCallbacks(this.focusRunnable);
            this.mSearchInput.removeOnAttachStateChangeListener(this.attachListener);
        }

        if (this.pageController != null) {
            this.pageController.cancelLoad();
            this.pageController.setListener((PageController.StateListener)null);
        }

        this.refreshHandler.removeMessages(101);
    }

    /**
     * When the screen becomes visible again with search text present, it refreshes the current
     * page. The exception is the one pass after SelectDirActivity returned a destination, which
     * only consumes the flag. Blank or whitespace-only text skips the refresh.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.debug("onStart: mIsFromMoveOrCopy = " + this.fromMoveOrCopy);
        if (TextUtils.isEmpty(this.mSearchInput.getText().toString().trim())) {
            Logger.debug("onStart: search text is null, not refresh page");
        } else {
            String[] pageId;
            if (!this.fromMoveOrCopy) {
                pageId = new String[]{this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageId, false);
            } else {
                this.fromMoveOrCopy = false;
            }
        }

    }

    /**
     * Leaving the screen, including when SelectDirActivity opens, cancels and forgets every
     * tracked operation and closes the progress dialog if it is showing.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.cancelOperations();
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * Retries the keyboard for the case where showKeyboardDelayed returned early for lack of
     * window focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.showKeyboardDelayed();
        }

    }

    /**
     * Load-more callback. It ends the gesture during a whole-page refresh, loads the next page
     * when the last page info says more exist, and otherwise marks the list as having no more
     * data.
     */
    @Override
    public void onLoadMore() {
        if (this.isWholePageRefreshing()) {
            this.listContainer.finishLoadMore();
        } else if (this.pageController.getLastPageInfo().hasMore()) {
            this.pageController.loadMore();
        } else {
            this.listContainer.finishLoadMoreWithNoMoreData();
        }

    }

    /**
     * Downloads every currently selected file. The listener sends the result to
     * handleOperationSuccess or showDownloadError.
     */
    private void startDownload() {
        Logger.debug("startDownloadOperation");
        (new DownloadOperation(this, this.getAccount(), this.adapter.getSelectedFiles(), new OperationListener())).startDownload();
    }

    /**
     * Asks before a rename that changes the extension. Confirming starts the same RenameTask that
     * showRenameDialog runs when the extensions match.
     */
    private void showRenameConfirmDialog(final FileItem fileItem, final String newName) {
        (new AlertDialog.Builder(this)).r(R.string.operation_rename).f(R.string.rename_ext_confirm_dialog_desc).i(R.string.operation_delete_cancel, null).n(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                (new RenameTask(SearchActivity.this, fileItem, newName, SearchActivity.this.new OperationListener(), SearchActivity.this.getAccount())).start();
            }
        }).u();
    }

    /**
     * Passes false as the first pull flag in every case. The second flag is enabled only while the
     * adapter holds at least one item.
     */
    private void updateRefreshEnable() {
        boolean isListEmpty = this.adapter.getItemCount() == 0;
        Logger.debug("updateRefreshAndLoadEnable:  isListEmpty = " + isListEmpty);
        this.listContainer.setPullEnabled(false, !isListEmpty);
    }

    /**
     * Cancels each tracked operation and empties the list. A later onFinished for one of them then
     * finds nothing to remove.
     */
    private void cancelOperations() {
        if (!this.runningOperations.isEmpty()) {
            Iterator iterator = this.runningOperations.iterator();

            while(iterator.hasNext()) {
                FileOperation operation = (FileOperation)iterator.next();
                operation.cancel();
            }

            this.runningOperations.clear();
        }

    }

    /**
     * Compares the text after the last '.' of each name; folders always pass. Examples: "a.txt" to
     * "a.pdf" compares "txt" with "pdf", so false. "a.txt" to "b" compares "txt" with null, so
     * false. "a" to "a.txt" gives null and "txt", so false. "a" to "b" has no extension on either
     * side, so true.
     */
    private boolean isExtensionSame(FileItem fileItem, String newName) {
        if (fileItem.type instanceof FolderCategory) {
            return true;
        } else {
            String oldName = fileItem.getTitle();
            int oldSepIndex = oldName.lastIndexOf(46);
            int newSepIndex = newName.lastIndexOf(46);
            String oldExt = null;
            String newExt = null;
            if (oldSepIndex != -1) {
                oldExt = oldName.substring(oldSepIndex + 1);
            }

            if (newSepIndex != -1) {
                newExt = newName.substring(newSepIndex + 1);
            }

            // An old name with a non-empty extension needs an exact match. Otherwise an empty or
            // missing new extension passes, e.g. "a." to "b" gives "" and null, so true.
            if (!TextUtils.isEmpty(oldExt)) {
                return oldExt.equals(newExt);
            } else {
                return TextUtils.isEmpty(newExt) ? true : newExt.equals(oldExt);
            }
        }
    }

    /**
     * Starts a new search. It clears the empty-state view, hides the list and stores the keyword.
     * It then cancels any load in flight before reloading the top page with the new keyword.
     */
    private void doSearch(String newKeyword) {
        this.listContainer.showListWithoutFile();
        this.listContainer.setListVisibility(8);
        this.keyword = newKeyword;
        this.pageController.setKeyword(newKeyword);
        this.pageController.cancelLoad();
        this.pageController.reloadTopPage();
    }

    /**
     * Maps a failed copy to feedback. Storage full opens the upgrade dialog instead of a toast. A
     * missing source or FILE_MOVE_COPY_NO_DELETE shows its toast and also refreshes the
     * destination folder and the current page. Every other reason shows exactly one toast, with
     * the default text for reasons not listed.
     */
    private void handleCopyResult(LoadResult result, Set<FileItem> fileItems) {
        Toast t = null;
        LoadResult.FailureReason failureReason = result.failedReason;
        int resId;
        if (failureReason == PageError.NETWORK_NOT_AVAILABLE) {
            resId = R.string.exception_net_not_available;
            t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
        } else {
            if (failureReason == PageError.COPY_STORAGE_FULL) {
                this.showStorageFullDialog();
                return;
            }

            String[] pageIds;
            if (failureReason == PageError.FILE_NO_EXIST) {
                Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
                pageIds = new String[]{this.pageId, this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                return;
            }

            if (failureReason == PageError.FILE_MOVE_COPY_EXIST) {
                t = Toast.makeText(this, R.string.exception_copy_file_exist, Toast.LENGTH_SHORT);
            } else if (failureReason == PageError.PARAM_ERROR) {
                resId = R.string.exception_param_error;
                t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
            } else if (failureReason == PageError.FILE_MOVE_COPY_SUB_PATH) {
                resId = R.string.exception_copy_sub_path;
                t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
            } else if (failureReason == PageError.FILE_MOVE_COPY_NO_DELETE) {
                if (fileItems != null) {
                    // The plural form is chosen by how many items the operation carried; a null
                    // set falls back to the file-missing text.
                    String message = ResourceHelper.getQuantityString(this, R.plurals.exception_copy_delete, fileItems.size());
                    t = Toast.makeText(this, message, Toast.LENGTH_LONG);
                } else {
                    t = Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG);
                }

                t.show();
                pageIds = new String[]{this.pageId, this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                return;
            } else if (failureReason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
                resId = R.string.exception_not_support_modify_for_overseas_user;
                t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
            } else {
                resId = R.string.exception_default;
                t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
            }
        }

        t.show();
    }

    /**
     * Checks local storage state before choosing a destination. Copy sends type_param 2 and move
     * sends 1; both use request code 100, which onActivityResult handles.
     */
    private void chooseCopyDestination() {
        if (StorageHelper.isStorageFull(this)) {
            this.showStorageFullDialog();
        } else {
            Intent i = new Intent(this, SelectDirActivity.class);
            i.putExtra("type_param", 2);
            this.startActivityForResult(i, 100);
        }

    }

    /**
     * Used by loadPage when a page load fails, not only for copies. Network, overseas-user and
     * default messages are long; param and index-cache errors are short.
     */
    private void showCopyError(LoadResult.FailureReason failureReason) {
        Toast t = null;
        int resId;
        if (failureReason == PageError.NETWORK_NOT_AVAILABLE) {
            resId = R.string.exception_net_not_available;
            t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
        } else if (failureReason == PageError.PARAM_ERROR) {
            resId = R.string.exception_param_error;
            t = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else if (failureReason == PageError.GET_INDEX_CACHE_ERROR) {
            resId = R.string.exception_get_index_cache_error;
            t = Toast.makeText(this, resId, Toast.LENGTH_SHORT);
        } else if (failureReason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            resId = R.string.exception_not_support_modify_for_overseas_user;
            t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
        } else {
            resId = R.string.exception_default;
            t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
        }

        t.show();
    }

    /**
     * The header hint is set only on the root "search" page. For keyword "cat" with 3 results, the
     * plural is filled with "cat" and 3; folder pages keep the previous header. With showNoFile
     * false, as for load more, the empty-state view is left unchanged.
     */
    private void onDataLoaded(boolean showNoFile) {
        Logger.debug("handleDataRequestSuccess");
        if ("search".equals(this.pageController.getLastPageInfo().getPageId())) {
            int count = this.pageController.getLastPageInfo().getAllCount();
            String hint = this.getApplicationContext().getResources().getQuantityString(R.plurals.search_head_hint_file, count, this.keyword, count);
            this.headerText.setText(hint);
        }

        List<FileItem> data = this.pageController.getLastPageInfo().getData();
        this.adapter.setItems(data);
        this.adapter.notifyDataSetChanged();
        this.listContainer.setListVisibility(0);
        if (showNoFile) {
            if (data != null && data.size() > 0) {
                this.listContainer.showListWithoutFile();
            } else {
                this.listContainer.showNoFile();
            }
        }

        this.updateRefreshEnable();
    }

    /**
     * Every reason maps to one long toast, with the default text for reasons not listed.
     */
    private void showDeleteError(LoadResult result) {
        Toast t = null;
        LoadResult.FailureReason failureReason = result.failedReason;
        int message;
        if (failureReason == PageError.NETWORK_NOT_AVAILABLE) {
            message = R.string.exception_net_not_available;
        } else if (failureReason == PageError.DELETE_FILE_NULL) {
            message = R.string.exception_delete_file_null;
        } else if (failureReason == PageError.PARAM_ERROR) {
            message = R.string.exception_param_error;
        } else if (failureReason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            message = R.string.exception_not_support_modify_for_overseas_user;
        } else {
            message = R.string.exception_default;
        }

        t = Toast.makeText(this, message, Toast.LENGTH_LONG);
        t.show();
    }

    /**
     * Confirmation for deleting the selected files. Both buttons are recorded for statistics, and
     * only confirm starts the DeleteOperation.
     */
    private void showDeleteConfirmDialog() {
        (new AlertDialog.Builder(this)).r(R.string.operation_delete).g(DeleteOperation.getDeleteDescription(this)).i(R.string.operation_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatHelper.trackDeleteConfirm(false, "search_page");
            }
        }).n(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatHelper.trackDeleteConfirm(true, "search_page");
                (new DeleteOperation(SearchActivity.this, SearchActivity.this.adapter.getSelectedFiles(), SearchActivity.this.new OperationListener(), SearchActivity.this.getAccount())).start();
            }
        }).u();
    }

    /**
     * Only a selection that contains a folder produces a message; other download failures are
     * silent here.
     */
    private void showDownloadError(LoadResult result) {
        Toast t;
        if (result.failedReason == PageError.DOWNLOAD_CONTAIN_FOLDER) {
            t = Toast.makeText(this, R.string.exception_download_contain_folder, Toast.LENGTH_SHORT);
            t.show();
        }

    }

    /**
     * On a connection where MeteredNetworkDialogs asks for confirmation, the download starts only
     * from the dialog's confirm button.
     */
    private void startDownloadWithCheck() {
        if (MeteredNetworkDialogs.isMeteredConfirmNeeded(this)) {
            MeteredNetworkDialogs.showDownloadDialog(this, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SearchActivity.this.startDownload();
                }
            });
        } else {
            this.startDownload();
        }

    }

    /**
     * Expects a non-empty set and shows details for its first item.
     */
    private void showDetailDialog(Set<FileItem> fileItems) {
        FileDetailDialog dialog = new FileDetailDialog(this, (FileItem)fileItems.iterator().next());
        dialog.show();
    }

    /**
     * Same shape as handleCopyResult with move texts. Storage full has no special case here and
     * falls through to the default toast.
     */
    private void handleMoveResult(LoadResult result, Set<FileItem> fileItems) {
        Toast t = null;
        int resId;
        LoadResult.FailureReason failureReason = result.failedReason;
        String[] pageIds;
        if (failureReason == PageError.NETWORK_NOT_AVAILABLE) {
            resId = R.string.exception_net_not_available;
            t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
        } else {
            if (failureReason == PageError.FILE_NO_EXIST) {
                Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
                pageIds = new String[]{this.pageId, this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                return;
            }

            if (failureReason == PageError.FILE_MOVE_COPY_EXIST) {
                t = Toast.makeText(this, R.string.exception_move_file_exist, Toast.LENGTH_SHORT);
            } else if (failureReason == PageError.PARAM_ERROR) {
                resId = R.string.exception_param_error;
                t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
            } else if (failureReason == PageError.FILE_MOVE_COPY_SUB_PATH) {
                resId = R.string.exception_move_sub_path;
                t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
            } else if (failureReason == PageError.FILE_MOVE_COPY_NO_DELETE) {
                if (fileItems != null) {
                    String message = ResourceHelper.getQuantityString(this, R.plurals.exception_move_delete, fileItems.size());
                    t = Toast.makeText(this, message, Toast.LENGTH_LONG);
                } else {
                    t = Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG);
                }

                t.show();
                pageIds = new String[]{this.pageId, this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                return;
            } else if (failureReason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
                resId = R.string.exception_not_support_modify_for_overseas_user;
                t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
            } else {
                resId = R.string.exception_default;
                t = Toast.makeText(this, resId, Toast.LENGTH_LONG);
            }
        }

        t.show();
    }

    /**
     * Moves or copies the selected files into pageId. opType is the type_param returned by
     * SelectDirActivity.
     */
    private void startCopyOperation(int opType) {
        (new MoveOperation(this, this.adapter.getSelectedFiles(), opType, this.pageId, new OperationListener(), this.getAccount())).start();
    }

    private void chooseMoveDestination() {
        Intent i = new Intent(this, SelectDirActivity.class);
        i.putExtra("type_param", 1);
        this.startActivityForResult(i, 100);
    }

    /**
     * Queues a refresh of the given page ids. Pending refresh messages are removed first, so a
     * newer request replaces an older one: a delayed retry for ["x"] is dropped when a request for
     * ["y"] arrives. isDelay posts after one second, which handleMessage uses for its retry.
     */
    private void refreshPage(String[] refreshPageId, boolean isDelay) {
        Logger.debug("handleOperateRefresh: refreshPageId = " + Arrays.asList(refreshPageId) + ", isDelay = " + isDelay);
        this.refreshHandler.removeMessages(101);
        Message msg = Message.obtain();
        msg.what = 101;
        msg.obj = refreshPageId;
        if (isDelay) {
            this.refreshHandler.sendMessageDelayed(msg, 1000L);
        } else {
            this.refreshHandler.sendMessage(msg);
        }

    }

    /**
     * Routes failures by operation type. DETAIL shows the detail dialog even on failure, and
     * CREATE_FOLDER and unlisted types are ignored.
     */
    private void handleOperationFailed(FileOperation.OperationType type, LoadResult result, Set<FileItem> fileItems) {
        switch(type) {
            case DETAIL:
                this.showDetailDialog(fileItems);
                break;
            case DOWNLOAD:
                this.showDownloadError(result);
                break;
            case COPY:
                this.handleCopyResult(result, fileItems);
                break;
            case MOVE:
                this.handleMoveResult(result, fileItems);
                break;
            case RENAME:
                this.handleRenameError(result);
                break;
            case CREATE_FOLDER:
            default:
                break;
            case DELETE:
                this.showDeleteError(result);
        }

    }

    /**
     * Only types with a message get the progress dialog; DETAIL and DOWNLOAD leave messageResId at
     * 0 and show nothing. The dialog cannot be cancelled, starts from 0 and is then advanced by
     * onPending.
     */
    private void showOperationProgress(FileOperation.OperationType type) {
        int messageResId = 0;
        switch(type) {
            case DETAIL:
                break;
            case DOWNLOAD:
                break;
            case COPY:
                messageResId = R.string.operation_dialog_copy_message;
                break;
            case MOVE:
                messageResId = R.string.operation_dialog_move_message;
                break;
            case RENAME:
                messageResId = R.string.operation_dialog_rename_message;
                break;
            case CREATE_FOLDER:
                messageResId = R.string.operation_dialog_create_folder_message;
                break;
            case DELETE:
                messageResId = R.string.operation_dialog_delete_message;
        }

        String message = messageResId == 0 ? null : ResourceHelper.getString(this, messageResId);
        if (!TextUtils.isEmpty(message)) {
            this.progressDialog.Q(message);
            this.progressDialog.N(false);
            this.progressDialog.setCancelable(false);
            this.progressDialog.T(1);
            this.progressDialog.P(100);
            this.progressDialog.show();
            this.progressDialog.R(0);
        }

    }

    /**
     * On success, MOVE and DELETE drop the selected items from the adapter. COPY and MOVE refresh
     * both the destination folder and the current page, while RENAME and DELETE refresh only the
     * current page. Each handled type ends in one short toast; DETAIL, CREATE_FOLDER and unlisted
     * types return before it.
     */
    private void handleOperationSuccess(FileOperation.OperationType type, Set<FileItem> fileItems) {
        Logger.debug("handleOperationSuccess type = " + type + ", OperateFile = " + this.adapter.getSelectedItems() + ", Adapter File = " + this.adapter.getItems());
        int id;
        String[] pageIds;
        switch(type) {
            case DETAIL:
                this.showDetailDialog(fileItems);
                return;
            case DOWNLOAD:
                id = R.string.operation_transport_success;
                break;
            case COPY:
                pageIds = new String[]{this.pageId, this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                id = R.string.copy_file_success;
                break;
            case MOVE:
                FileListAdapter adapter;
                // On the root "search" page, moved items stay until the refresh arrives. Inside a
                // folder they are removed at once, and the empty view appears when nothing is left
                // and no more pages exist.
                if (!"search".equals(this.pageController.getLastPageInfo().getPageId())) {
                    adapter = this.adapter;
                    adapter.getItems().removeAll(this.adapter.getSelectedItems());
                    this.adapter.notifyDataSetChanged();
                    if (this.adapter.getItems().size() == 0 && !this.pageController.getLastPageInfo().hasMore()) {
                        this.listContainer.showNoFile();
                    }
                }

                pageIds = new String[]{this.pageId, this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                id = R.string.move_file_success;
                break;
            case RENAME:
                this.adapter.notifyDataSetChanged();
                pageIds = new String[]{this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                id = R.string.rename_success;
                break;
            case CREATE_FOLDER:
            default:
                return;
            case DELETE:
                this.adapter.getItems().removeAll(this.adapter.getSelectedItems());
                this.adapter.notifyDataSetChanged();
                // Shows the empty view only when the local list is empty and the server reports no
                // further pages.
                if (this.adapter.getItems().size() == 0 && !this.pageController.getLastPageInfo().hasMore()) {
                    this.listContainer.showNoFile();
                }

                pageIds = new String[]{this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                id = R.string.delete_file_success;
        }

        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing file shows its own toast, refreshes the current page and returns. Every other
     * reason ends in one long toast.
     */
    private void handleRenameError(LoadResult result) {
        int id;
        LoadResult.FailureReason failureReason = result.failedReason;
        Toast t = null;
        if (failureReason == PageError.NETWORK_NOT_AVAILABLE) {
            id = R.string.exception_net_not_available;
        } else if (failureReason == PageError.NAME_ILLEGAL_CHAR) {
            id = R.string.exception_rename_illegal_char;
        } else if (failureReason == PageError.NAME_CONFLICT) {
            id = R.string.exception_rename_conflict;
        } else if (failureReason == PageError.PARAM_ERROR) {
            id = R.string.exception_param_error;
        } else {
            String[] pageIds;
            if (failureReason == PageError.FILE_NO_EXIST) {
                Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
                pageIds = new String[]{this.pageController.getLastPageInfo().getPageId()};
                this.refreshPage(pageIds, false);
                return;
            }

            if (failureReason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
                id = R.string.exception_not_support_modify_for_overseas_user;
            } else {
                id = R.string.exception_default;
            }
        }

        t = Toast.makeText(this, id, Toast.LENGTH_LONG);
        t.show();
    }

    /**
     * More than one selection is refused with a toast. Otherwise the first selected file is
     * renamed, passing through showRenameConfirmDialog when isExtensionSame reports a changed
     * extension.
     */
    private void showRenameDialog() {
        int operateFileCount = this.adapter.getSelectedItems().size();
        if (operateFileCount > 1) {
            Toast.makeText(this, R.string.rename_file_select_error, Toast.LENGTH_SHORT).show();
        } else {
            final FileItem fileItem = (FileItem)this.adapter.getSelectedFiles().iterator().next();
            final FileNameInputDialog renameDialog = new FileNameInputDialog(this, fileItem.getTitle());
            renameDialog.setTitle(R.string.operation_rename);
            renameDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newName = renameDialog.getInputText();
                    if (!SearchActivity.this.isExtensionSame(fileItem, newName)) {
                        SearchActivity.this.showRenameConfirmDialog(fileItem, newName);
                    } else {
                        (new RenameTask(SearchActivity.this, fileItem, newName, SearchActivity.this.new OperationListener(), SearchActivity.this.getAccount())).start();
                    }

                }
            });
            renameDialog.show();
        }
    }

    /**
     * Applies the controller's latest load result: success fills the list, cancellation is only
     * logged, and failure shows a toast through showCopyError.
     */
    private void loadPage(boolean showNoFile) {
        LoadResult result = this.pageController.getLoadResult();
        LoadResult.ResultCode resultCode = result.resultCode;
        if (resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
            this.onDataLoaded(showNoFile);
        } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
            Logger.debug("data request is canceled");
        } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
            this.showCopyError(result.failedReason);
        }

    }

    /**
     * Starts a detail lookup for the first selected file. Its result comes back to
     * showDetailDialog through the listener on both success and failure.
     */
    private void showDetail() {
        FileItem item = (FileItem)this.adapter.getSelectedFiles().iterator().next();
        (new DetailOperation(this, item, new OperationListener())).start();
    }

    private void initViews() {
        this.headerText = (TextView)this.findViewById(R.id.header_text);
        this.listContainer = (ListContainerView)this.findViewById(R.id.list_container_view);
        this.listContainer.setNoFileImage(R.drawable.ic_search_no_file);
        this.listContainer.setNoFileDesc(R.string.search_file_no_file);
        this.listContainer.setOnPullToRefreshListener(this);
        // The progress dialog is created here so that onStop and the operation listener can always
        // use it.
        this.progressDialog = new ProgressDialog(this);
    }

    /**
     * Hides the keyboard on downward scrolls (dy > 0) and keeps the list hidden until the first
     * load. It creates the controller with root page id "search", which onDataLoaded and
     * handleOperationSuccess compare against to tell the root from folder pages. Finally it binds
     * the adapter and a linear layout to the action mode helper.
     */
    private void initListAndController() {
        this.listContainer.getListView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    KeyboardHelper.setKeyboardVisible(SearchActivity.this.getApplicationContext(), false, mSearchInput);
                }

            }
        });
        this.listContainer.setListVisibility(8);
        this.pageController = new DrivePageController(this, this.fileType, null, this.getAccount());
        this.pageController.setListener(this);
        this.pageController.createPage("search", "search");

        this.adapter = new FileListAdapter(this);
        this.adapter.setItemClickListener(this.itemClickListener);
        this.selectionController = new ActionModeHelper<>(this.listContainer.getListView(), R.menu.actions);
        this.selectionController.setLayoutManager(new LinearLayoutManager(this));
        this.selectionController.setAdapter(this.adapter);
        this.selectionController.setActionModeListener(this.getActionModeCallback());
    }

    /**
     * Maps controller states to list UI. New-page, pull-refresh and whole-page completions load
     * with the empty view allowed, while load-more completion passes false. STATE_PULL_REFRESH
     * ends any load-more indicator.
     */
    @Override
    public void onStateChanged() {
        Logger.debug(this.pageController.getState());
        switch(this.pageController.getState()) {
            case STATE_INIT_NEW_PAGE:
                this.listContainer.showLoading();
                break;
            case STATE_INIT_NEW_PAGE_DONE:
                this.listContainer.showList();
                this.loadPage(true);
                break;
            case STATE_PULL_REFRESH_DONE:
                this.listContainer.finishRefresh();
                this.loadPage(true);
                break;
            case STATE_WHOLE_PAGE_REFRESH_DONE:
                this.loadPage(true);
                break;
            case STATE_PULL_REFRESH:
                this.listContainer.finishLoadMore();
                break;
            case STATE_PULL_REFRESH_CANCEL:
                this.listContainer.finishRefresh();
                break;
            case STATE_PULL_LOAD_MORE_DONE:
                this.listContainer.finishLoadMore();
                this.loadPage(false);
                break;
            case STATE_POP_PAGE_DONE:
                this.onDataLoaded(true);
                ScrollPositions.restoreScrollPosition(this.listContainer.getListView(), this.pageController.getLastPageInfo());
                break;
            // Saves the scroll position of the page being left before a folder page is pushed;
            // STATE_POP_PAGE_DONE restores it after the cached data is shown again.
            case STATE_CREATE_NEW_PAGE:
                ScrollPositions.saveScrollPosition(this.listContainer.getListView(), this.pageController.getLastPageInfo());
        }

    }

    /**
     * Hides the keyboard, then opens a folder as a new controller page or a file in a preview
     * chosen by its type. Folders go back through reloadTopPage, so onStateChanged fills the list.
     * The click is recorded with the file's type.
     */
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            KeyboardHelper.setKeyboardVisible(SearchActivity.this.getApplicationContext(), false, mSearchInput);
            RecentFileItem recentFile = (RecentFileItem)SearchActivity.this.adapter.getItem(position);
            FileItem fileItem = recentFile.file;
            if (fileItem.type instanceof FolderCategory) {
                SearchActivity.this.pageController.createPage(recentFile.file.fileId, recentFile.file.getTitle());
                SearchActivity.this.pageController.reloadTopPage();
            } else {
                this.openPreview(fileItem);
            }

            StatHelper.trackItemClick(recentFile.file.type, "search_page");
        }

        // The EmptyFilter and ParseException2 previews receive the current page id, name, page
        // number, page size, sort order, keyword and type along with the file. The QuotaException
        // and other previews get only the file.
        private void openPreview(FileItem fileItem) {
            FileCategory fileType = fileItem.type;
            if (fileType instanceof EmptyFilter) {
                ImagePreviewActivity.launchFromSearch(SearchActivity.this,
                        SearchActivity.this.pageController.getLastPageInfo().getPageId(),
                        SearchActivity.this.pageController.getLastPageInfo().getPageName(),
                        SearchActivity.this.pageController.getLastPageInfo().getCurrentPageNum(),
                        SearchActivity.this.pageController.getPageSize(), SearchActivity.this.pageController.getSortOrder(),
                        fileItem, SearchActivity.this.pageController.getKeyword(), fileItem.type);
            } else if (fileType instanceof ParseException2) {
                MusicPreviewActivity.launchFromSearch(SearchActivity.this,
                        SearchActivity.this.pageController.getLastPageInfo().getPageId(),
                        SearchActivity.this.pageController.getLastPageInfo().getPageName(),
                        SearchActivity.this.pageController.getLastPageInfo().getCurrentPageNum(),
                        SearchActivity.this.pageController.getPageSize(), SearchActivity.this.pageController.getSortOrder(),
                        fileItem, SearchActivity.this.pageController.getKeyword(), fileItem.type);
            } else if (fileType instanceof QuotaException) {
                VideoPreviewActivity.start(SearchActivity.this, fileItem);
            } else {
                CommonPreviewActivity.startPreview(SearchActivity.this, fileItem);
            }

        }
    };

    /**
     * The IME search action only hides the keyboard, since the text watcher already searches on
     * each change. The action is consumed even when the text is empty.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // 3 is EditorInfo.IME_ACTION_SEARCH
            if (actionId == 3) {
                String keyword = v.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    KeyboardHelper.setKeyboardVisible(SearchActivity.this.getApplicationContext(), false, mSearchInput);
                }

                return true;
            } else {
                return false;
            }
        }
    };

    /**
     * Searches on every text change. Text of 255 or more characters shows a length toast instead
     * of searching. Typing "ab " after "ab" trims to "ab", which equals keyword, so no new search
     * starts; clearing the box starts none and leaves the old results visible.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() >= 255) {
                Toast.makeText(SearchActivity.this, R.string.search_max_length, Toast.LENGTH_LONG).show();
            } else {
                String newKeyword = s.toString().trim();
                if (!TextUtils.isEmpty(newKeyword) && !newKeyword.equals(SearchActivity.this.keyword)) {
                    SearchActivity.this.doSearch(newKeyword);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Callback instance created per operation. It shares progressDialog, runningOperations and
     * selection state with the activity, so onStarted and onFinished must pair up for the tracking
     * list to stay accurate.
     */
    private class OperationListener implements FileOperation.OperationCallback {
        @Override
        public void onStarted(FileOperation operation) {
            Logger.debug("onOperationStart: " + operation.getType());
            SearchActivity.this.showOperationProgress(operation.getType());
            SearchActivity.this.runningOperations.add(operation);
        }

        @Override
        public void onPending(FileOperation operation) {
            // Progress values reach the dialog only while it is showing, so types without a
            // message ignore them.
            Logger.debug("onOperationProgressUpdate: " + operation.getProgress());
            if (SearchActivity.this.progressDialog.isShowing()) {
                SearchActivity.this.progressDialog.R(operation.getProgress());
            }

        }

        /**
         * Ends selection mode and closes the progress dialog before dispatching the result by
         * code. The operation is removed from tracking only at the end, after its handler has
         * queued any refresh.
         */
        @Override
        public void onFinished(FileOperation operation) {
            LoadResult result = operation.getResult();
            Logger.debug("onOperationProgressUpdate: " + result);
            if (SearchActivity.this.isSelectionMode()) {
                SearchActivity.this.selectionController.finishActionMode();
            }

            if (SearchActivity.this.progressDialog.isShowing()) {
                SearchActivity.this.progressDialog.dismiss();
            }

            Set fileItems = operation.getFileItems();
            LoadResult.ResultCode resultCode = result.resultCode;
            if (resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                SearchActivity.this.handleOperationSuccess(operation.getType(), fileItems);
            } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                Logger.warn("operate is canceled");
            } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                SearchActivity.this.handleOperationFailed(operation.getType(), result, fileItems);
            }

            SearchActivity.this.runningOperations.remove(operation);
        }
    }
}
