/*
 * Shows one folder of the account's drive files at a time and handles what is done to it: browsing
 * into folders, previewing, sorting, switching between list and grid, acting on selected items,
 * uploading, creating folders and entering the privacy space. FileListLoader holds a stack of
 * pages, and its state changes arrive in onStateChanged, which updates the title, path bar and
 * adapter through handleRequestResult and handleDataLoaded. File actions run as FileOperation
 * objects that report to OperationListener, which tracks them in operations, drives the progress
 * dialog and passes results to the success and error handlers. After a change, refreshPages posts
 * one pending message to refreshHandler, and handleMessage either refreshes the listed pages or
 * waits while a load or operation is still running. A separate recommendation flow fills a banner
 * and can show a dialog.
 */
package com.miui.newmidrive.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.FileSortAndViewLayout;
import com.miui.newmidrive.ui.widget.ListContainerView;
import com.miui.newmidrive.ui.widget.NavigationLayout;
import com.miui.newmidrive.ui.widget.NotificationBarView;
import com.miui.newmidrive.ui.widget.PTPRecommendBannerView;
import com.miui.newmidrive.ui.widget.StorageCategory;
import com.miui.newmidrive.ui.widget.StorageFullItem;

import app.filelist.EmptyFilter;
import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.filelist.PageState;
import app.filelist.ParseException2;
import app.filelist.PrivacyStatus;
import app.filelist.QuotaException;

import app.filebrowser.GridColumnHelper;
import app.filebrowser.NavigationFactory;
import app.filebrowser.ScrollPositions;
import app.filebrowser.StorageHelper;

import app.list.ActionModeHelper;
import app.list.GridDecoration;
import app.list.ItemClickListener;
import app.list.OnPullToPrivacyListener;
import app.list.OnPullToRefreshListener;

import app.file.FileTypeUtils;
import app.filetask.UriPathResolveTask;
import app.category.BaseFragment;
import account.AccountChecker;
import app.preview.FileListAdapter;
import app.preview.PathAdapter;

import app.filelist2.FileListLoader;
import app.filelist2.LoadMoreController;
import app.filelist2.LoadResult;
import app.filelist2.PageController;
import app.filelist2.PageError;

import app.files.RecentFileItem;

import app.convert.CreateFolderOperation;
import app.convert.CreatePrivacyFolderOperation;
import app.convert.DeleteOperation;
import app.convert.DetailOperation;
import app.convert.DownloadOperation;
import app.convert.FileOperation;
import app.convert.MoveOperation;
import app.convert.PptToPdfTask;
import app.convert.RenameTask;

import app.cloud.CloudBackupSessionHelper;
import app.cloud.SessionTaskCallback;
import app.cloud.file.SourceInfo;
import app.cloud.file.SourceListing;
import app.cloud.file.SyncStatus;
import app.cloud.file.TransferTask;

import app.ui2.EmptyViewListener;
import app.ui2.FileDetailDialog;
import app.ui2.FileNameInputDialog;
import app.ui2.OnPageShownListener;

import app.session2.SessionManager;
import app.session2.UploadManager;

import app.task.CountTask;
import app.task.PlainOperationTask;

import app.util.CloudHelper;
import app.util.MeteredNetworkDialogs;
import app.util.MimeTypes;
import app.util.NetworkGuard;
import app.util.PrivacyPasswordHelper;
import app.util.ResourceHelper;
import app.util.SortPrefs;
import app.util.TaskUtils;
import app.util.ThreadChecks;
import app.util.UploadPrefs;
import app.util.UploadQuotaChecker;
import app.util.WeakHandler;

import app.transfer4.GenericAsyncTask;
import app.stats.StatHelper;
import app.config.FeatureFlags;
import app.log.Logger;
import app.actionmode.ActionModeCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;
import miuix.recyclerview.widget.RecyclerView;

/**
 * Registers itself as the click, pull, page-state, handler-message and page-shown listener, so
 * callbacks from the list container, the page controller and refreshHandler all arrive on this
 * instance.
 */
public class FileFragment extends BaseFragment
        implements View.OnClickListener, OnPullToRefreshListener, OnPullToPrivacyListener,
        PageController.StateListener, WeakHandler.MessageListener,
        OnPageShownListener {
    /**
     * Argument keys for the page id and name stacks to restore and for whether that stack leads
     * into the privacy space; initPageController reads them, and isPrivacyPage, getPageIds and
     * getPageNames fall back to them before the controller exists.
     */
    private static final String PAGE_IDS = "page_ids";
    private static final String PAGE_NAMES = "page_names";
    private static final String PAGE_PRIVACY_STATE = "page_privacy_state";
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them only after a
     * RESULT_OK result.
     */
    private static final int REQUEST_SHOW_MORE = 27;
    private static final int REQUEST_SHOW_MORE_AND_SET_PWD = 28;
    private static final int REQUEST_OPEN_FILE = 29;
    private static final int REQUEST_SELECT_DIR = 102;
    private static final int REQUEST_SELECT_UPLOAD_DIR = 105;
    /**
     * Delay in milliseconds used by refreshPages when isDelay is true; handleMessage reposts with
     * this delay while a page load or file operation is still running, so a refresh retries once a
     * second until both are idle.
     */
    private static final int EXPIRED_TIME = 1000;
    /**
     * Extra key that carries the index of the tapped navigation item to CategoryActivity and to
     * the in-app FilePickerActivity.
     */
    private static final String FROM_WHERE = "navigation_index";

    private static final int NAVIGATION_IMAGE = 0;
    private static final int NAVIGATION_DOCUMENT = 1;
    private static final int NAVIGATION_VIDEO = 2;
    private static final int NAVIGATION_AUDIO = 3;
    private static final int NAVIGATION_CREATE_FOLDER = 5;

    /**
     * Does two jobs: it is the request code for CategoryActivity and the in-app file picker, whose
     * OK result selects tab 1, and it is the what of the refresh messages posted to
     * refreshHandler.
     */
    private final int refreshRequestCode = 101;
    private static final int REQUEST_SELECT_FILES_FROM_SYSTEM = 104;

    private View headerView;
    private FileSortAndViewLayout sortAndViewLayout;
    /**
     * Sort choices offered in the sort menu, in display order; filled by initSortOptions before
     * initSortLayout reads them.
     */
    private List<FileSortAndViewLayout.SortType> sortOptions;
    /**
     * URIs returned by the system document picker, kept from that result until the
     * upload-directory result arrives; prepareUpload empties the list when the quota check fails.
     */
    private List<Uri> uploadUris;
    private ListContainerView listContainer;
    private NavigationLayout navigationBar;
    private RecyclerView scrollContainer;
    private NotificationBarView notificationBar;
    private StorageCategory storageFullNotice;
    private View splitLine;

    /**
     * Wraps the list's RecyclerView with selection and action-mode handling; null until
     * initPageController runs, which isActionModeActive allows for.
     */
    private ActionModeHelper<RecentFileItem> listHelper;

    private PathAdapter pathAdapter;
    private FileListAdapter fileAdapter;
    private androidx.recyclerview.widget.RecyclerView.ItemDecoration itemDecoration;
    /**
     * Stack of folder pages with their data, paging and privacy status; every title, path bar and
     * refresh decision reads its last page.
     */
    private FileListLoader pageController;

    private View actionBarSearchView;
    private View moreButton;

    private FileSortAndViewLayout.SortType sortOption;
    private boolean gridView;

    private ProgressDialog progressDialog;
    /**
     * URI resolve tasks still in flight; kept so cancelRunningTasks can cancel them and detach
     * their listeners, and each task removes itself when it reports.
     */
    private final Set<UriPathResolveTask> runningTasks = new HashSet<>();
    /**
     * File operations that have started and not yet finished; OperationListener adds and removes
     * them, and hasRunningOperation reads them to postpone refreshes.
     */
    private List<FileOperation> operations = new ArrayList<>();
    /**
     * Set when a move or copy target comes back from SelectDirActivity; loadPrivacySpaceData
     * clears it on the next resume and skips that resume's refresh, because the operation's result
     * refreshes the pages itself.
     */
    private boolean fromMoveOrCopy;
    /**
     * Folder chosen as the move or copy target; the move and copy handlers refresh it next to the
     * current page.
     */
    private String targetPageId;
    private RecommendPtpDialog recommendDialog;

    private LoadMoreController recommendLoader;
    private PTPRecommendBannerView recommendBanner;
    /**
     * The first recommended source from the last load, or null once the banner is hidden; the
     * banner's save and preview clicks act on it.
     */
    private SourceInfo recommendItem;
    private CountTask queryRecommendTask;
    private PlainOperationTask postRecommendTask;

    /**
     * The one upload session task this fragment waits for; the completion callback ignores any
     * task that is not this one.
     */
    private AsyncTask uploadTask;

    /**
     * Item clicks on the file list: folders are opened as a new page, anything else goes to a
     * preview screen.
     */
    private ItemClickListener fileItemClickListener = new EmptyViewListener() {
        // A folder inherits the privacy status of the current page, so folders inside the privacy
        // space stay private. fromFile is set after leaving for a preview so the resume on return
        // skips its refresh.
        @Override
        public void onItemClick(View view, int position) {
            RecentFileItem fileItem = (RecentFileItem) fileAdapter.getItem(position);
            FileItem file = fileItem.file;
            if (file.type instanceof FolderCategory) {
                enterFolder(file.fileId, file.getTitle(), pageController.getLastPageInfo().getPrivacyStatus());
            } else {
                openFile(file);
                fromFile = true;
            }
            StatHelper.trackItemClick(fileItem.file.type, "main_file");
        }

        // Chooses the preview screen by the runtime class of the item's type; only the EmptyFilter
        // branch waits for a result, which can report deleted ids.
        private void openFile(FileItem item) {
            FileCategory type = item.type;
            // The current page's id, name, page number, page size, sort and privacy status go
            // along, so the preview can page through the same listing as the list.
            if (type instanceof EmptyFilter) {
                final Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("parent_id", pageController.getLastPageInfo().getPageId());
                intent.putExtra("page_name", pageController.getLastPageInfo().getPageName());
                intent.putExtra("page_number", pageController.getLastPageInfo().getCurrentPageNum());
                intent.putExtra("limit", pageController.getPageSize());
                intent.putExtra("file_item", item);
                intent.putExtra("report_operate", true);
                intent.putExtra("page_order", pageController.getSortType());
                intent.putExtra("privacy_status", pageController.getLastPageInfo().getPrivacyStatus());
                // After a preview reported deletions, the next preview is told not to use its
                // cache; onFilesDeleted resets the flag when a preview returns with no deletions.
                intent.putExtra("use_cache", !hasDeletedFiles);
                startActivityForResult(intent, REQUEST_OPEN_FILE);
            } else if (type instanceof ParseException2) {
                MusicPreviewActivity.launchFromFileList(FileFragment.this, pageController.getLastPageInfo().getPageId(),
                        pageController.getLastPageInfo().getPageName(), pageController.getLastPageInfo().getCurrentPageNum(),
                        pageController.getPageSize(), pageController.getSortType(), pageController.getLastPageInfo().getPrivacyStatus(), item);
            } else if (type instanceof QuotaException) {
                VideoPreviewActivity.start(getContext(), item);
            } else {
                CommonPreviewActivity.startPreview(getContext(), item);
            }
        }
    };

    /**
     * Tapping a category on the header bar opens CategoryActivity; an OK result comes back under
     * refreshRequestCode and selects tab 1.
     */
    private NavigationLayout.OnNavigationItemListener navigationItemListener = new NavigationLayout.OnNavigationItemListener() {

        @Override
        public void onItemSelected(int index) {
            StatHelper.trackFileCategoryClick(index);
            Intent intent = new Intent(getActivity(), CategoryActivity.class);
            intent.putExtra(FROM_WHERE, index);
            startActivityForResult(intent, refreshRequestCode);
        }
    };

    private AlertDialog uploadDialog;

    /**
     * Refreshes the current page after a delay when an upload session starts; registered in
     * onResume and removed in onPause.
     */
    private SessionStatusListener sessionListener = new SessionStatusListener();
    /**
     * One callback object serves the recommendation count query, the status post and the banner
     * loader.
     */
    private RecommendCallback recommendCallback = new RecommendCallback();
    /**
     * Delivers refresh messages back to handleMessage through this fragment as its listener.
     */
    private WeakHandler refreshHandler = new WeakHandler(this);

    /**
     * Keeps startQueryRecommend to one query for the life of this fragment instance.
     */
    private boolean recommendStarted = false;
    /**
     * Resume-skip flags: fromFile after opening a preview, fromPrivateUnlock after an unlock or
     * password result; both are consumed by loadPrivacySpaceData.
     */
    private boolean fromFile;
    private boolean fromPrivateUnlock;
    /**
     * True after a preview reported deleted files, which makes the next image preview bypass its
     * cache.
     */
    private boolean hasDeletedFiles;

    /**
     * Restores the saved sort and layout, defaulting to modify-time order and a list layout; it
     * must run before initSortLayout and initPageController, which read these fields.
     */
    private void initSortOptions() {
        sortOptions = Arrays.asList(
                FileSortAndViewLayout.SortType.FILE_SORT_MODIFY_TIME,
                FileSortAndViewLayout.SortType.FILE_SORT_NAME,
                FileSortAndViewLayout.SortType.FILE_SORT_SIZE,
                FileSortAndViewLayout.SortType.FILE_SORT_UPLOAD_TIME
        );
        sortOption = SortPrefs.getFileListSort(getContext(), FileSortAndViewLayout.SortType.FILE_SORT_MODIFY_TIME);
        gridView = SortPrefs.getFileListGridView(getContext(), false);
    }

    /**
     * Null-checked because list clicks and state callbacks can ask before initPageController has
     * created the helper.
     */
    private boolean isActionModeActive() {
        return listHelper != null && listHelper.isActionModeActive();
    }

    /**
     * True while any started operation reports itself running; handleMessage uses it to postpone a
     * whole-page refresh.
     */
    private boolean hasRunningOperation() {
        for (FileOperation operation : this.operations) {
            if (operation.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for the four in-progress states (first load of a new page, pull refresh, load more,
     * whole-page refresh); the matching _DONE states count as idle.
     */
    private boolean isRequestingPage() {
        final PageController.State state = pageController.getState();
        Logger.info(state);
        return state == PageController.State.STATE_INIT_NEW_PAGE ||
                state == PageController.State.STATE_PULL_REFRESH ||
                state == PageController.State.STATE_PULL_LOAD_MORE ||
                state == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    private boolean isWholePageRefreshing() {
        return pageController.getState() == PageController.State.STATE_WHOLE_PAGE_REFRESH;
    }

    /**
     * Detaches each listener as well as cancelling, so a task that still finishes cannot start an
     * upload; the set is then emptied.
     */
    private void cancelRunningTasks() {
        for (UriPathResolveTask task : runningTasks) {
            task.cancel(true);
            task.setListener(null);
        }
        runningTasks.clear();
    }

    /**
     * The list is raw because the preview result is a list of id strings; matching is by file id,
     * not by item identity.
     */
    private static boolean containsFile(List ids, RecentFileItem file) {
        return ids.contains(file.file.fileId);
    }

    /**
     * Pops the stack back to the tapped page and shows its kept data without a request; a null
     * page only logs.
     */
    private void openPage(PageState pageInfo) {
        if (pageInfo != null) {
            pageController.popToPage(pageInfo.getPageId());
            handleDataLoaded(true);
        } else {
            Logger.warn("pageInfo is null");
        }
    }

    private void loadPrivacySpaceData() {
        final PageController.State pageState = pageController.getState();
        Logger.info("loadPrivacySpaceData: mIsFromMoveOrCopy = " + fromMoveOrCopy + ", mIsFromPrivateUnLock = " + fromPrivateUnlock + ", pageState = " + pageState);
        // On resume, a page that is still pending creation is loaded first. A return from a move
        // or copy, an unlock or a file preview skips the refresh, because those paths refresh on
        // their own. The move/copy, unlock and preview flags are consumed here. Any other resume
        // refreshes the current page.
        if (pageState == PageController.State.STATE_CREATE_NEW_PAGE) {
            pageController.reloadTopPage();
        } else if (pageState == PageController.State.STATE_CREATE_MULTI_NEW_PAGE) {
            pageController.reload();
        } else if (fromMoveOrCopy || fromPrivateUnlock || fromFile) {
            fromMoveOrCopy = false;
            fromPrivateUnlock = false;
            fromFile = false;
        } else {
            // Posts the refresh with no delay; handleMessage still postpones it if a load or
            // operation is running at that moment.
            refreshPages(new String[]{pageController.getLastPageInfo().getPageId()}, false);
        }
    }

    /**
     * Cancels every tracked operation and forgets them, so their late callbacks are no longer
     * counted by hasRunningOperation.
     */
    private void cancelOperations() {
        for (FileOperation operation : operations) {
            operation.cancel();
        }
        operations.clear();
    }

    /**
     * The URL is stored only while the feature is enabled; a disabled status writes null over any
     * earlier URL.
     */
    private void saveRecommendState(SyncStatus.SyncDetail detail) {
        UploadPrefs.setManualUploadEnabled(getContext(), detail.enabled);
        UploadPrefs.setManualUploadUrl(getContext(), detail.enabled ? detail.message : null);
    }

    /**
     * Returns false when renaming would change or drop the file extension, which makes startRename
     * ask for confirmation. Examples: "a.txt" to "a.doc" gives "txt" against "doc", false; "a.txt"
     * to "a" gives "txt" against null, false; "a" to "a.txt" gives null against "txt", false; "a."
     * to "a" finds empty extensions on both sides, true. Folders always pass.
     */
    private boolean isSameExtension(FileItem item, String newName) {
        if (item.type instanceof FolderCategory) {
            return true;
        }

        final String oldName = item.getTitle();
        int idIndex = oldName.lastIndexOf('.');
        int ndIndex = newName.lastIndexOf('.');
        final String oldExt = idIndex != -1 ? oldName.substring(idIndex + 1) : null;
        final String newExt = ndIndex != -1 ? newName.substring(ndIndex + 1) : null;
        // An empty string after the last dot counts as no extension, because TextUtils.isEmpty
        // treats null and "" alike.
        if (!TextUtils.isEmpty(oldExt)) {
            return oldExt.equals(newExt);
        }
        if (!TextUtils.isEmpty(newExt)) {
            return newExt.equals(oldExt);
        }
        return true;
    }

    /**
     * Replaces the page with the not-supported empty state and hides search, upload, category
     * navigation and sorting; showRequestError uses it for NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS.
     */
    private void showStayTunedView() {
        listContainer.setNoFileImage(R.drawable.ic_not_support);
        listContainer.setNoFileDesc(R.string.stay_tuned);
        listContainer.setNoFileSubDesc(R.string.stay_tuned_sub_desc);
        listContainer.showNoFile();
        actionBarSearchView.setVisibility(View.GONE);
        moreButton.setVisibility(View.GONE);
        navigationBar.setVisibility(View.GONE);
        sortAndViewLayout.setVisibility(View.GONE);
    }

    /**
     * Cancels any load in flight before pushing the new page, so a late result from the old
     * request does not land on the new page; the push is followed by the load of that top page.
     */
    private void enterFolder(String pageId, String pageName, PrivacyStatus privacyStatus) {
        if (isRequestingPage()) {
            pageController.cancelLoad();
        }
        pageController.createPage(pageId, pageName, privacyStatus);
        pageController.reloadTopPage();
    }

    /**
     * Shows the dialog only for a READY status and only while the stored notice count is below
     * status.count. Example: count 2 and stored index 1 shows it and stores 2; the next query
     * stores nothing and shows nothing.
     */
    private void showRecommendDialog(SyncStatus status) {
        if (status.state != SyncStatus.SyncState.READY) {
            return;
        }

        int noticeIndex = UploadPrefs.getRecommendNoticeIndex(getContext());
        if (noticeIndex >= status.count) {
            return;
        }

        UploadPrefs.setRecommendNoticeIndex(getContext(), noticeIndex + 1);
        recommendDialog = new RecommendPtpDialog(getContext());
        recommendDialog.show();
        StatHelper.trackExposeWithPage("show_recommend_ptp_dialog", "main_file");
    }

    /**
     * Its result arrives in OperationListener as CREATE_PRIVACY_FOLDER; success opens the new
     * folder as a private page.
     */
    private void createPrivacyFolder() {
        new CreatePrivacyFolderOperation(getContext(), new OperationListener(), getAccount()).start();
    }

    /**
     * Applies deletions reported by the image preview: matching rows are removed locally without a
     * new request, and the empty view appears only if the last page also has no more data to load.
     */
    private void onFilesDeleted(List<String> ids) {
        if (ids != null && !ids.isEmpty()) {
            hasDeletedFiles = true;
            // The matches are collected first and removed afterwards, so the adapter's list is not
            // changed while its stream is being read.
            List<RecentFileItem> deleteList = fileAdapter.getItems().stream().filter(item -> containsFile(ids, item)).collect(Collectors.toList());
            fileAdapter.getItems().removeAll(deleteList);
            fileAdapter.notifyDataSetChanged();
            if (fileAdapter.getItems().isEmpty() && !pageController.getLastPageInfo().hasMore()) {
                showEmptyView();
            }
        } else {
            hasDeletedFiles = false;
        }
    }

    private void dismissDialogs() {
        dismissRecommendDialog();
        dismissUploadDialog();
    }

    /**
     * A no-op after releaseTasks has set the loader to null in onDestroy.
     */
    private void queryRecommends() {
        if (recommendLoader != null) {
            recommendLoader.refresh();
        }
    }

    private void applyViewType() {
        if (gridView) {
            showGridView();
        } else {
            showListView();
        }
    }

    private void dismissUploadDialog() {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
    }

    private void dismissRecommendDialog() {
        if (recommendDialog != null && recommendDialog.isShowing()) {
            recommendDialog.dismiss();
        }
    }

    /**
     * The span count comes from GridColumnHelper for the current activity; the decoration is
     * created once with the first span count and reused, and showListView removes it again.
     */
    private void showGridView() {
        fileAdapter.setGridMode(true);
        int spanCount = GridColumnHelper.getFileGridColumns(getActivity());
        listHelper.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        if (itemDecoration == null) {
            itemDecoration = new GridDecoration(getContext(), spanCount);
        }
        listHelper.addItemDecoration(itemDecoration);
        listHelper.setAdapter(fileAdapter);
    }

    /**
     * Shows the private-folder title and a loading view, then asks the controller for the privacy
     * folder; onActivityResult has already disabled pull-to-privacy, and each failure path turns
     * it back on.
     */
    private void openPrivacyFolder() {
        showPrivateFolderTitle();
        pageController.queryPrivacyFolder(new FileListLoader.PrivacyFolderListener() {
            @Override
            public void onFinished() {
                // Hides the loading view and drops pending URI resolves and the tracked upload
                // before acting on the result.
                cancelCurrentOperation();
                final LoadResult result = pageController.getPrivacyResult();
                LoadResult.ResultCode resultCode = result.resultCode;
                // A success with no folder means none exists yet, so one is created; its success
                // callback then enters it.
                if (resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                    final FileItem privacyFolder = pageController.getPrivacyFolder();
                    if (privacyFolder != null) {
                        enterFolder(privacyFolder.fileId, getContext().getString(R.string.private_folder_name), PrivacyStatus.PRIVACY);
                    } else {
                        createPrivacyFolder();
                    }
                } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                    // On failure or cancel the root title is restored so the header does not keep
                    // showing the private-folder name.
                    FileFragment.this.showRequestError(result.failedReason);
                    updateTitle();
                    listContainer.setEnablePrivate(true);
                } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                    Logger.info("privacy folder request is canceled");
                    updateTitle();
                    listContainer.setEnablePrivate(true);
                }
            }
        });
    }

    /**
     * Before onViewCreated has built the controller, the answer comes from the fragment arguments;
     * afterwards from the privacy status of the last page.
     */
    public boolean isPrivacyPage() {
        if (pageController == null) {
            return getArguments().getBoolean(PAGE_PRIVACY_STATE, false);
        }
        return pageController.getLastPageInfo().getPrivacyStatus() == PrivacyStatus.PRIVACY;
    }

    /**
     * Removing the grid decoration keeps the grid spacing out of the linear layout.
     */
    private void showListView() {
        fileAdapter.setGridMode(false);
        listHelper.setLayoutManager(new LinearLayoutManager(getActivity()));
        listHelper.removeItemDecoration(itemDecoration);
        listHelper.setAdapter(fileAdapter);
    }

    /**
     * CLOUD_GALLERY sources get their own label; any other type, including null, gets the
     * ppt_to_pdf label.
     */
    private String getPdfConvertLabel(SourceInfo.SourceType type) {
        if (SourceInfo.SourceType.LOCAL == type || SourceInfo.SourceType.CLOUD_DRIVE == type) {
            return getString(R.string.ppt_to_pdf);
        } else if (SourceInfo.SourceType.CLOUD_GALLERY == type) {
            return getString(R.string.cloud_gallery_to_pdf);
        }
        return getString(R.string.ppt_to_pdf);
    }

    /**
     * Returns true when the back press was used here: it ends action mode first, otherwise it
     * cancels a running load and pops one page; the controller's pop result decides whether the
     * host handles back itself.
     */
    @Override
    public boolean onBackPressed() {
        if (isActionModeActive()) {
            listHelper.finishActionMode();
            return true;
        } else {
            if (pageController == null) {
                return false;
            }
            if (isRequestingPage()) {
                pageController.cancelLoad();
            }
            return pageController.popPage();
        }
    }

    /**
     * Switches the header to nested-page mode with the private-folder title, and resets the
     * loading view's offset to 0 since the header is hidden.
     */
    private void showPrivateFolderTitle() {
        headerView.setVisibility(View.GONE);
        scrollContainer.setVisibility(View.VISIBLE);
        setBackButtonVisible(true);
        setActionBarTitle(getThemedContext().getString(R.string.private_folder_name));

        listContainer.setLoadingViewTranslationY(0);
        listContainer.showLoading();
    }

    /**
     * Before layout the header reports 0 height, so the sum of the navigation-bar and sort-layout
     * dimensions stands in for it.
     */
    private int getHeaderHeight() {
        int height = headerView.getHeight();
        return height <= 0 ? (ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.file_top_navigation_bar_height) + ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.file_sort_layout_height)) : height;
    }

    /**
     * The empty view's content and offset must be set before it is shown, so a privacy page shows
     * its own art and upload button.
     */
    private void showEmptyView() {
        updateEmptyView();
        adjustEmptyTranslation();
        listContainer.showNoFile();
    }

    /**
     * Reacts to page-controller states: _DONE states hide the matching progress indicator and pass
     * to handleRequestResult, and STATE_INIT_NEW_PAGE shows the loading view.
     */
    @Override
    public void onStateChanged() {
        Logger.info(pageController.getState());
        switch (pageController.getState()) {
            case STATE_POP_PAGE_DONE:
                updateTitle();
                handleDataLoaded(true);
                // Restores the scroll position saved in STATE_CREATE_NEW_PAGE, so popping back
                // returns the list to where it was.
                ScrollPositions.restoreScrollPosition(listContainer.getListView(), pageController.getLastPageInfo());
                break;
            case STATE_WHOLE_PAGE_REFRESH_DONE:
                handleRequestResult(true);
                break;
            case STATE_INIT_NEW_PAGE_DONE:
                listContainer.hideLoading();
                handleRequestResult(true);
                break;
            case STATE_PULL_REFRESH_DONE:
                listContainer.finishRefresh();
                handleRequestResult(true);
                break;
            case STATE_PULL_LOAD_MORE_DONE:
                listContainer.finishLoadMore();
                // Load-more passes false so appended data does not switch between the list and
                // empty views.
                handleRequestResult(false);
                break;
            case STATE_CREATE_NEW_PAGE:
                // Saves the current scroll position against the last page before the new page
                // takes over the list.
                ScrollPositions.saveScrollPosition(listContainer.getListView(), pageController.getLastPageInfo());
                break;
            case STATE_PULL_REFRESH:
                // A pull refresh ends any load-more indicator still showing, so the two are not
                // active together.
                listContainer.finishLoadMore();
                break;
            case STATE_PULL_REFRESH_CANCEL:
                listContainer.finishRefresh();
                break;
            case STATE_INIT_NEW_PAGE:
                updateTitle();
                adjustLoadingTranslation();
                listContainer.showLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first recommended source is shown; a null or empty list hides the banner, and
     * exposure is tracked only when the banner turns visible, not on every rebind.
     */
    private void updateRecommendBanner(List<SourceInfo> recommendItems) {
        if (recommendItems != null && recommendItems.size() > 0) {
            recommendItem = recommendItems.get(0);
            recommendBanner.bindBanner(recommendItem.path, recommendItem.name, getPdfConvertLabel(recommendItem.type));
            if (recommendBanner.getVisibility() != View.VISIBLE) {
                recommendBanner.setVisibility(View.VISIBLE);
                StatHelper.trackExposeWithPage("show_recommend_ptp_banner", "main_file");
            }
        } else {
            recommendItem = null;
            recommendBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Falls back to the arguments before the controller exists, so callers get the stack the
     * fragment was created with.
     */
    public String[] getPageIds() {
        if (pageController == null) {
            return getArguments().getStringArray(PAGE_IDS);
        }
        return pageController.getPageIds().toArray(new String[0]);
    }

    public String[] getPageNames() {
        if (pageController == null) {
            return getArguments().getStringArray(PAGE_NAMES);
        }
        return pageController.getPageNames(getContext()).toArray(new String[0]);
    }

    /**
     * Shared by copy, upload and a COPY_STORAGE_FULL error; the upgrade button opens the
     * membership screen.
     */
    private void showStorageFullDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_upload_storage_full_title)
                .setMessage(R.string.dialog_upload_storage_full_desc)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dialog_storage_full_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        StatHelper.trackClickWithPage("upgrade_storage_by_upload", "upload_picker");
                        CloudHelper.openMembership(getContext(), true);
                    }
                }).show();
        StatHelper.trackExposeWithPage("storage_full_notice_by_upload", "upload_picker");
    }

    /**
     * Dispatches action-mode menu items by id after tracking them; unknown ids do nothing.
     */
    public void handleActionItemClicked(int id) {
        Logger.info("handleActionItemClicked: " + pageController.getState());
        switch (id) {
            case R.id.action_delete:
                StatHelper.trackOperation(FileOperation.OperationType.DELETE, "main_file");
                showDeleteDialog();
                break;
            case R.id.action_copy:
                StatHelper.trackOperation(FileOperation.OperationType.COPY, "main_file");
                chooseCopyDestination();
                break;
            case R.id.action_move:
                StatHelper.trackOperation(FileOperation.OperationType.MOVE, "main_file");
                chooseMoveDirectory();
                break;
            case R.id.action_rename:
                StatHelper.trackOperation(FileOperation.OperationType.RENAME, "main_file");
                startRename();
                break;
            case R.id.action_info:
                StatHelper.trackOperation(FileOperation.OperationType.DETAIL, "main_file");
                showFileInfo();
                break;
            case R.id.action_download:
                StatHelper.trackOperation(FileOperation.OperationType.DOWNLOAD, "main_file");
                startDownloadWithCheck();
                break;
            default:
                break;
        }

    }

    /**
     * The rename item is enabled only for a single selection in onSelectionUpdated; the toast
     * covers a rename reached with more than one selected.
     */
    private void startRename() {
        if (fileAdapter.getSelectedItems().size() > 1) {
            Toast.makeText(getContext(), R.string.rename_file_select_error, Toast.LENGTH_SHORT).show();
            return;
        }

        final FileItem item = (FileItem) fileAdapter.getSelectedFiles().iterator().next();
        final FileNameInputDialog dialog = new FileNameInputDialog(getActivity(), item.getTitle());
        dialog.setTitle(R.string.operation_rename);
        // Folder names start fully selected, since folders have no extension to keep.
        dialog.setSelectAllOnShow(item.type instanceof FolderCategory);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String newName = dialog.getInputText();
                // A changed or dropped extension goes through a confirmation dialog; otherwise the
                // rename starts at once.
                if (!isSameExtension(item, newName)) {
                    showRenameDialog(item, newName);
                } else {
                    new RenameTask(getContext(), item, newName, new OperationListener(), getAccount()).start();
                }
            }
        });
        dialog.show();
    }

    /**
     * The positive button deletes the adapter's selection as it stands when pressed.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.operation_delete)
                .setMessage(DeleteOperation.getDeleteDescription(getContext()))
                .setNegativeButton(R.string.operation_delete_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatHelper.trackDeleteConfirm(false, "main_file");
                    }
                })
                .setPositiveButton(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatHelper.trackDeleteConfirm(true, "main_file");
                        // Success removes the selected rows locally and refreshes the page in
                        // handleOperationSuccess.
                        new DeleteOperation(getContext(), fileAdapter.getSelectedFiles(), new OperationListener(), getAccount()).start();
                    }
                }).show();
    }

    /**
     * Confirmation for a rename that changes the extension; cancelling leaves the file as it was.
     */
    private void showRenameDialog(FileItem item, String newName) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.operation_rename)
                .setMessage(R.string.rename_ext_confirm_dialog_desc)
                .setNegativeButton(R.string.operation_delete_cancel, null)
                .setPositiveButton(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RenameTask(getContext(), item, newName, new OperationListener(), getAccount()).start();
                    }
                }).show();
    }

    /**
     * Reached from startDownloadWithCheck after any metered-network confirmation.
     */
    private void startDownload() {
        Logger.info("startDownloadOperation");
        new DownloadOperation(getContext(), getAccount(), fileAdapter.getSelectedFiles(), new OperationListener()).startDownload();
    }

    /**
     * Reads the first selected file; the info item is visible only when exactly one item is
     * selected.
     */
    private void showFileInfo() {
        final FileItem item = (FileItem) fileAdapter.getSelectedFiles().iterator().next();
        new DetailOperation(getContext(), item, new OperationListener()).start();
    }

    /**
     * Binds the sort menu and the list/grid toggle to the saved preferences.
     */
    private void initSortLayout(View view) {
        sortAndViewLayout = view.findViewById(R.id.file_sort_layout);
        sortAndViewLayout.setSortOptions(sortOptions);
        sortAndViewLayout.setSortSelectedItem(sortOption);
        sortAndViewLayout.setViewTypeIsGrid(gridView);
        sortAndViewLayout.setOnSortChangeListener(new FileSortAndViewLayout.OnSortChangeListener() {
            @Override
            public void onSortChanged(FileSortAndViewLayout.SortType sortType) {
                sortOption = sortType;
                SortPrefs.setFileListSort(getContext(), sortOption);
                // A new sort order is written to the preferences and the controller, then a pull
                // refresh reloads the page in that order.
                pageController.setSortType(FileSortAndViewLayout.SortType.toSortOrder(sortOption));
                pageController.pullRefresh();
                StatHelper.trackSortOperation(sortType, "main_file");
            }
        });
        // Switching the view type keeps the loaded data and only swaps the layout manager and
        // decoration.
        sortAndViewLayout.setOnViewTypeChangeListener(new FileSortAndViewLayout.OnViewTypeChangeListener() {
            @Override
            public void onViewTypeChanged(boolean grid) {
                SortPrefs.setFileListGridView(getContext(), grid);
                gridView = grid;
                applyViewType();
            }
        });
    }

    /**
     * Builds the root header: notification bar, category navigation, sort layout and
     * recommendation banner.
     */
    private void initHeader(View view) {
        headerView = view.findViewById(R.id.header_view);
        initNotificationBar(view);
        initNavigation(view);
        initSortLayout(view);
        initRecommendBanner(view);
    }

    /**
     * The progress dialog created here lets onStop check it before any operation has run;
     * showOperationDialog replaces it per operation.
     */
    private void initListContainer(View view) {
        listContainer = view.findViewById(R.id.list_container_view);
        listContainer.setNoFileImage(R.drawable.ic_file_no_file);
        listContainer.setNoFileDesc(R.string.file_no_file_desc);
        listContainer.setNoFileSubDesc(R.string.file_no_file_sub_desc);
        listContainer.setOnPullToRefreshListener(this);
        listContainer.setOnPullToPrivacyListener(this);
        progressDialog = new ProgressDialog(getContext());
    }

    /**
     * Must run after initListContainer, whose list view the action-mode helper wraps, and after
     * initSortOptions, whose sort and view type it applies.
     */
    private void initPageController() {
        listHelper = new ActionModeHelper<>(listContainer.getListView(), R.menu.actions);
        listHelper.setLayoutManager(new LinearLayoutManager(getActivity()));
        listHelper.setActionModeListener(createActionModeCallback());
        fileAdapter = new FileListAdapter(getContext());
        fileAdapter.setItemClickListener(fileItemClickListener);
        applyViewType();

        // Restores the page stack passed in the arguments, or starts at the root.
        String[] pageIds = getArguments().getStringArray(PAGE_IDS);
        String[] pageNames = getArguments().getStringArray(PAGE_NAMES);

        pageController = new FileListLoader(getContext(), getAccount());
        pageController.setListener(this);
        pageController.setSortType(FileSortAndViewLayout.SortType.toSortOrder(sortOption));

        // Both arrays are needed; if either is missing the stack starts at the root page.
        if (pageIds != null && pageNames != null) {
            boolean isPrivate = getArguments().getBoolean(PAGE_PRIVACY_STATE, false);
            if (isPrivate) {
                // The first page is the normal root, every page after it lies inside the privacy space.
                PrivacyStatus[] privacyStatuses = new PrivacyStatus[pageIds.length];
                privacyStatuses[0] = PrivacyStatus.NORMAL;
                for (int i = 1; i < privacyStatuses.length; i++) {
                    privacyStatuses[i] = PrivacyStatus.PRIVACY;
                }
                pageController.appendPages(pageIds, pageNames, privacyStatuses);
            } else {
                pageController.resetPages(pageIds, pageNames);
            }
        } else {
            // Page id "0" with the localized root name is the starting page when no stack is
            // passed.
            pageController.createPage("0", getContext().getString(R.string.root_page_name));
        }

        // The banner loader reports through recommendCallback's onDataLoaded and onError.
        recommendLoader = new LoadMoreController(getContext());
        recommendLoader.setListener(recommendCallback);
    }

    /**
     * Builds the callback that links action mode to the host activity and keeps the pull controls
     * in step with it.
     */
    private ActionModeHelper.ActionModeListener createActionModeCallback() {
        return new ActionModeCallback() {
            // The host activity must implement ActionModeHelper.ActionModeLifecycle; the casts
            // fail for any other host. Pull controls are recomputed on entering and leaving action
            // mode.
            @Override
            public void onActionModeCreated(ActionMode mode) {
                super.onActionModeCreated(mode);
                ((ActionModeHelper.ActionModeLifecycle) getActivity()).onActionModeCreated(mode);
                updateRefreshEnable();
            }

            @Override
            public void onActionModeDestroyed(ActionMode mode) {
                super.onActionModeDestroyed(mode);
                ((ActionModeHelper.ActionModeLifecycle) getActivity()).onActionModeDestroyed(mode);
                updateRefreshEnable();
            }

            @Override
            public void onActionItemClicked(ActionMode mode, MenuItem item) {
                super.onActionItemClicked(mode, item);
                handleActionItemClicked(item.getItemId());
            }

            // Rename is enabled and info is visible only when exactly one item is selected.
            @Override
            public void onSelectionUpdated(ActionMode mode) {
                super.onSelectionUpdated(mode);
                int selectedCount = fileAdapter.getSelectedItems().size();
                mode.getMenu().findItem(R.id.action_rename).setEnabled(selectedCount == 1);
                mode.getMenu().findItem(R.id.action_info).setVisible(selectedCount == 1);
            }
        };
    }

    private void initNavigation(View view) {
        NavigationLayout.ItemOptions itemOptions = NavigationFactory.createDefaultNavigation(getContext());
        navigationBar = view.findViewById(R.id.file_navigation_bar);
        navigationBar.setOnNavigationItemListener(navigationItemListener);
        navigationBar.setItems(itemOptions);
    }

    /**
     * The storage-full notice item is built once and reused by updateStorageNotice.
     */
    private void initNotificationBar(View view) {
        notificationBar = view.findViewById(R.id.notify_bar);
        storageFullNotice = new StorageFullItem(getString(R.string.cloud_storage_full), StorageCategory.StorageLevel.NORMAL);

        splitLine = view.findViewById(R.id.split_line);
        // The split line is shown only in beta builds and otherwise keeps its layout visibility.
        if (FeatureFlags.isBetaBuild) {
            splitLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Horizontal breadcrumb bar shown in place of the header on nested pages.
     */
    private void initPathBar(View view) {
        scrollContainer = view.findViewById(R.id.scroll_container);
        pathAdapter = new PathAdapter(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        scrollContainer.setLayoutManager(layoutManager);
        scrollContainer.setAdapter(pathAdapter);
        // Tapping a breadcrumb pops to that page and ends any action mode, since the selection
        // belonged to the page being left.
        pathAdapter.setItemClickListener(new EmptyViewListener() {
            @Override
            public void onItemClick(View view, int position) {
                openPage(pageController.getPageInfo(position));
                if (isActionModeActive()) {
                    Logger.info("path adapter click, stop action mode");
                    listHelper.finishActionMode();
                }
            }
        });
    }

    private void initRecommendBanner(View view) {
        recommendBanner = view.findViewById(R.id.recommend_banner);
        recommendBanner.setBannerClickListener(new RecommendBannerListener());
    }

    /**
     * Each time the tab is shown, the storage notice and the recommendation banner are refreshed.
     */
    @Override
    public void onPageShown() {
        StatHelper.trackPageView("main_file");
        updateStorageNotice();
        queryRecommends();
    }

    /**
     * More than one page name means a nested page: the breadcrumb bar replaces the header, back is
     * shown and the title is the page name; at the root the app name is shown. Example: root plus
     * one folder gives two names, so the folder's name is the title.
     */
    private void updateTitle() {
        String title;
        if (pageController.getPageNames(getContext()).size() > 1) {
            headerView.setVisibility(View.GONE);
            scrollContainer.setVisibility(View.VISIBLE);
            setBackButtonVisible(true);
            title = pageController.getLastPageInfo().getPageName();
        } else {
            headerView.setVisibility(View.VISIBLE);
            scrollContainer.setVisibility(View.GONE);
            setBackButtonVisible(isBackButtonVisibleOnRoot());
            title = getString(R.string.app_name);
        }
        setActionBarTitle(title);
    }

    /**
     * Only success updates the list; failure shows an error and may pop a page that never loaded;
     * cancel only logs.
     */
    private void handleRequestResult(boolean needScrollTop) {
        Logger.info("handleRequestResult: " + needScrollTop);
        final LoadResult result = pageController.getLoadResult();
        final LoadResult.ResultCode resultCode = result.resultCode;
        if (resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
            handleDataLoaded(needScrollTop);
        } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
            showRequestError(result.failedReason);
        } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
            Logger.info("data request is canceled");
        }
    }

    /**
     * Refills the adapter from the last page's data and refreshes the breadcrumbs and pull
     * controls.
     */
    private void handleDataLoaded(boolean needScrollTop) {
        PageState pageInfo = pageController.getLastPageInfo();
        // The previous page is needed because isPrivacyFolder judges the top page together with
        // its parent; entering it is tracked as an exposure.
        PageState previousPageInfo = pageController.getPreviousPageInfo(pageController.getLastPageInfo());
        boolean privacyFolder = FileTypeUtils.isPrivacyFolder(pageInfo, previousPageInfo);
        if (privacyFolder) {
            StatHelper.trackExposeWithPage("enter_privacy", "main_file");
        }
        List<FileItem> items = pageController.getLastPageInfo().getData();
        Logger.info("handleDataRequestSuccess: " + items);

        // The adapter's sort order is set before its items, so the rows are built with the order
        // currently selected.
        fileAdapter.setSortOrder(FileSortAndViewLayout.SortType.toSortOrder(sortOption));
        fileAdapter.setItems(items);
        fileAdapter.notifyDataSetChanged();
        // Only a fresh page load switches between the list and empty views; a load-more result
        // leaves the current view alone.
        if (needScrollTop) {
            if (items != null && items.size() > 0) {
                showFileList();
            } else {
                showEmptyView();
            }
        }
        pathAdapter.setPaths(pageController.getPageNames(getContext()));
        pathAdapter.notifyDataSetChanged();

        updateRefreshEnable();
    }

    /**
     * Shows a toast for the failure reason, or the stay-tuned page for
     * NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS, which shows no toast.
     */
    private void showRequestError(LoadResult.FailureReason reason) {
        final Context context = getContext();
        Toast toast = null;
        if (reason == PageError.NETWORK_NOT_AVAILABLE) {
            toast = Toast.makeText(context, R.string.exception_net_not_available, Toast.LENGTH_LONG);
        } else if (reason == PageError.GET_INDEX_CACHE_ERROR) {
            toast = Toast.makeText(context, R.string.exception_get_index_cache_error, Toast.LENGTH_SHORT);
        } else if (reason == PageError.PARAM_ERROR) {
            toast = Toast.makeText(context, R.string.exception_param_error, Toast.LENGTH_SHORT);
        } else if (reason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            toast = Toast.makeText(context, R.string.exception_not_support_modify_for_overseas_user, Toast.LENGTH_LONG);
        } else if (reason == PageError.NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS) {
            showStayTunedView();
        } else {
            toast = Toast.makeText(context, R.string.exception_default, Toast.LENGTH_LONG);
        }
        if (toast != null) {
            toast.show();
        }

        // A first load of a new page that failed leaves an empty page on the stack, so it is
        // popped and the user stays in the parent folder.
        if (pageController.getState() == PageController.State.STATE_INIT_NEW_PAGE_DONE) {
            pageController.popPage();
        }
    }

    /**
     * During a whole-page refresh the pull indicator is closed instead of starting a second load;
     * recommendations are reloaded either way.
     */
    @Override
    public void onRefresh() {
        if (isWholePageRefreshing()) {
            listContainer.finishRefresh();
        } else {
            pageController.pullRefresh();
        }
        queryRecommends();
    }

    /**
     * With a privacy password already set the user unlocks; otherwise the user sets one. Both
     * results return to onActivityResult and open the privacy folder.
     */
    @Override
    public void onPullToPrivacy() {
        ConfirmDialogParams dialogParams = PrivacyPasswordHelper.hasPassword(getActivity())
                ? new ConfirmDialogParams(R.string.unlock_password_dialog_title, R.string.unlock_password_dialog_msg, new Runnable() {
            @Override
            public void run() {
                PrivacyPasswordHelper.startUnlock(FileFragment.this, REQUEST_SHOW_MORE);
            }
        }) : new ConfirmDialogParams(R.string.set_lock_password_dialog_title, R.string.set_lock_password_dialog_msg, new Runnable() {
            @Override
            public void run() {
                PrivacyPasswordHelper.startSetPassword(FileFragment.this, REQUEST_SHOW_MORE_AND_SET_PWD);
            }
        });

        showConfirmDialog(dialogParams);
    }

    /**
     * No load starts during a whole-page refresh; with nothing more to load, the footer switches
     * to its no-more-data state.
     */
    @Override
    public void onLoadMore() {
        if (isWholePageRefreshing()) {
            listContainer.finishLoadMore();
        } else if (pageController.getLastPageInfo().hasMore()) {
            pageController.loadMore();
        } else {
            listContainer.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Non-OK results are ignored; onActivityResult runs before onResume, so flags set here are
     * seen by loadPrivacySpaceData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info("requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Pull-to-privacy is disabled while the privacy folder loads, and fromPrivateUnlock
            // makes the following resume skip its refresh.
            case REQUEST_SHOW_MORE:
            case REQUEST_SHOW_MORE_AND_SET_PWD:
                fromPrivateUnlock = true;
                listContainer.setEnablePrivate(false);
                openPrivacyFolder();
                break;
            // Results from CategoryActivity and the in-app picker, and upload completion through
            // startUpload, ask the host activity to select tab 1; the host must implement
            // TabSelectListener.
            case refreshRequestCode:
                ((TabSelectListener) getActivity()).selectTab(1);
                break;
            // The picker returns the target page and the type_param it was started with, which
            // MoveOperation receives as the modify type.
            case REQUEST_SELECT_DIR:
                fromMoveOrCopy = true;
                targetPageId = data.getStringExtra("page_id");
                startTransfer(data.getIntExtra("type_param", 0));
                break;
            // The image preview reports the ids it deleted, which are removed from the list
            // locally.
            case REQUEST_OPEN_FILE:
                onFilesDeleted(data.getStringArrayListExtra("delete_ids"));
                break;
            // Multiple picks arrive as ClipData and a single pick as the intent's data; both end
            // up in uploadUris before the target folder is chosen.
            case REQUEST_SELECT_FILES_FROM_SYSTEM:
                uploadUris = new ArrayList<>();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        Uri uri = clipData.getItemAt(i).getUri();
                        uploadUris.add(uri);
                    }
                } else {
                    Uri uri = data.getData();
                    uploadUris.add(uri);
                }
                chooseUploadDirectory();
                break;
            // The chosen folder id goes through the upload checks before any transfer starts.
            case REQUEST_SELECT_UPLOAD_DIR:
                checkUploadAndStart(data.getStringExtra("page_id"));
                break;
            default:
                break;
        }

    }

    /**
     * Starts the folder picker at the current page stack, so the upload target defaults to where
     * the user is.
     */
    private void chooseUploadDirectory() {
        final Intent intent = new Intent(getContext(), SelectDirActivity.class);
        intent.putExtra("type_param", 3);
        intent.putExtra("page_id_list", pageController.getPageIds().toArray(new String[0]));
        intent.putExtra("page_name_list", pageController.getPageNames(getContext()).toArray(new String[0]));
        startActivityForResult(intent, REQUEST_SELECT_UPLOAD_DIR);
    }

    /**
     * Copy is blocked up front when storage is full; move is not, since chooseMoveDirectory has no
     * such check.
     */
    private void chooseCopyDestination() {
        if (StorageHelper.isStorageFull(getActivity())) {
            showStorageFullDialog();
        } else {
            final Intent intent = new Intent(getActivity(), SelectDirActivity.class);
            intent.putExtra("type_param", 2);
            startActivityForResult(intent, REQUEST_SELECT_DIR);
        }
    }

    private void chooseMoveDirectory() {
        final Intent intent = new Intent(getActivity(), SelectDirActivity.class);
        intent.putExtra("type_param", 1);
        startActivityForResult(intent, REQUEST_SELECT_DIR);
    }

    /**
     * Runs the checks in order: empty selection, full storage, then metered-network confirmation;
     * only the last leads to prepareUpload.
     */
    private void checkUploadAndStart(String pageId) {
        if (uploadUris.isEmpty()) {
            Toast.makeText(getActivity(), R.string.upload_file_list_is_empty, Toast.LENGTH_SHORT).show();
        } else if (StorageHelper.isStorageFull(getActivity())) {
            showStorageFullDialog();
        } else {
            if (MeteredNetworkDialogs.isMeteredConfirmNeeded(getActivity())) {
                MeteredNetworkDialogs.showUploadDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prepareUpload(pageId);
                    }
                });
            } else {
                prepareUpload(pageId);
            }
        }
    }

    /**
     * Moves or copies the current selection to targetPageId; which one depends on the modify type
     * returned by the picker.
     */
    private void startTransfer(int modifyType) {
        new MoveOperation(getContext(), fileAdapter.getSelectedFiles(), modifyType, targetPageId, new OperationListener(), getAccount()).start();
    }

    /**
     * A failed quota check has already shown its warning, so the URIs are dropped and nothing is
     * resolved.
     */
    private void prepareUpload(String pageId) {
        if (UploadQuotaChecker.checkQuotaAndWarn(getActivity(), uploadUris)) {
            Logger.info("cloud space not enough, show dialog and return");
            uploadUris.clear();
            return;
        }
        // URIs are resolved to file items off the main thread on the shared pool; the task is
        // tracked so cancelRunningTasks can stop it.
        UriPathResolveTask task = new UriPathResolveTask(getActivity(), uploadUris);
        runningTasks.add(task);

        // An empty or null result starts no upload; the task removes itself from the tracked set
        // either way.
        task.setListener(new UriPathResolveTask.UriResolveListener() {
            @Override
            public void onUrisResolved(Set<FileItem> fileItems, UriPathResolveTask thisTask) {
                if (fileItems != null && !fileItems.isEmpty()) {
                    startUpload(fileItems, pageId);
                }
                runningTasks.remove(thisTask);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Turns the resolved items into upload tasks for the chosen page and hands them to the session
     * helper; the returned task is kept to match its completion.
     */
    private void startUpload(Set<FileItem> fileItems, String pageId) {
        Logger.info("startUpload: " + fileItems);
        final List<TransferTask> pendingTasks = TaskUtils.toUploadFiles(fileItems, pageId);
        uploadTask = CloudBackupSessionHelper.getInstance().uploadFilesForAccount(getContext(), getAccount(), pendingTasks, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask task, boolean succeeded) {
                // A completion for any task other than the one kept in uploadTask is ignored, so a
                // cancelled or replaced upload cannot show results.
                if (uploadTask != task) {
                    Logger.error("not tracking session task, IGNORE. ");
                    return;
                }
                uploadTask = null;
                if (!succeeded) {
                    Toast.makeText(getActivity(), R.string.exception_default, Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(getActivity(), R.string.operation_transport_success, Toast.LENGTH_SHORT).show();
                // Reuses the refresh branch of onActivityResult with RESULT_OK (-1), which asks
                // the host to select tab 1; the null intent is not read there.
                onActivityResult(refreshRequestCode, -1, null);
            }
        });
    }

    /**
     * On a metered network the download starts only from the confirmation dialog's listener.
     */
    private void startDownloadWithCheck() {
        if (MeteredNetworkDialogs.isMeteredConfirmNeeded(getActivity())) {
            MeteredNetworkDialogs.showDownloadDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            });
        } else {
            startDownload();
        }
    }

    /**
     * Maps the upload dialog's index to an action; the create-folder index opens the name dialog
     * instead of a picker.
     */
    private void pickFiles(int type) {
        dismissUploadDialog();
        if (type == NAVIGATION_CREATE_FOLDER) {
            showCreateFolderDialog();
            return;
        }

        Intent intent;
        int requestCode;
        // Below API 30 the in-app picker gets the page stack and returns under refreshRequestCode;
        // from API 30 the system document picker is used and its URIs come back under
        // REQUEST_SELECT_FILES_FROM_SYSTEM.
        if (Build.VERSION.SDK_INT < 30) {
            intent = new Intent(getActivity(), FilePickerActivity.class);
            intent.putExtra(FROM_WHERE, type);
            intent.putExtra("page_id_list", pageController.getPageIds().toArray(new String[0]));
            intent.putExtra("page_name_list", pageController.getPageNames(getContext()).toArray(new String[0]));
            requestCode = refreshRequestCode;
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            if (type == NAVIGATION_DOCUMENT) {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, MimeTypes.DOCUMENT_MIME_TYPES);
            } else if (type == NAVIGATION_IMAGE) {
                intent.setType("image/*");
            } else if (type == NAVIGATION_VIDEO) {
                intent.setType("video/*");
            } else if (type == NAVIGATION_AUDIO) {
                intent.setType("audio/*");
            } else {
                intent.setType("*/*");
            }
            requestCode = REQUEST_SELECT_FILES_FROM_SYSTEM;
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * The folder is created in the current page; success inserts it at the top of the list and
     * refreshes.
     */
    private void showCreateFolderDialog() {
        final FileNameInputDialog dialog = new FileNameInputDialog(getActivity(), null);
        dialog.setTitle(R.string.dialog_new_folder_title);
        dialog.setHintText(R.string.dialog_new_folder_hint);
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateFolderOperation(getContext(), pageController.getLastPageInfo().getPageId(), dialog.getInputText(), new OperationListener(), getAccount()).start();
            }
        });
        dialog.show();
    }

    /**
     * The explanation dialog appears only while PrivacyPasswordHelper says to show it; confirming
     * turns it off for later and runs the action, cancelling runs nothing.
     */
    private void showConfirmDialog(ConfirmDialogParams params) {
        boolean shouldShowNotice = PrivacyPasswordHelper.shouldShowNotice(getContext());
        if (shouldShowNotice) {
            new AlertDialog.Builder(getContext())
                    .setTitle(params.titleRes)
                    .setMessage(params.messageRes)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrivacyPasswordHelper.setShowNotice(getContext(), false);
                            params.action.run();
                        }
                    })
                    .setNegativeButton(R.string.cancel, null).create().show();
        } else {
            params.action.run();
        }
    }

    /**
     * Maps delete failures to toasts; unknown reasons get the default message.
     */
    private void showDeleteError(LoadResult result) {
        final Context context = getContext();
        LoadResult.FailureReason reason = result.failedReason;
        Toast toast = null;
        if (reason == PageError.NETWORK_NOT_AVAILABLE) {
            toast = Toast.makeText(context, R.string.exception_net_not_available, Toast.LENGTH_LONG);
        } else if (reason == PageError.DELETE_FILE_NULL) {
            toast = Toast.makeText(context, R.string.exception_delete_file_null, Toast.LENGTH_LONG);
        } else if (reason == PageError.PARAM_ERROR) {
            toast = Toast.makeText(context, R.string.exception_param_error, Toast.LENGTH_LONG);
        } else if (reason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            toast = Toast.makeText(context, R.string.exception_not_support_modify_for_overseas_user, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, R.string.exception_default, Toast.LENGTH_LONG);
        }
        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Maps rename failures to toasts; a missing file also refreshes the current page and returns
     * early, so only that toast shows.
     */
    private void showRenameError(LoadResult result) {
        final Context context = getContext();
        LoadResult.FailureReason reason = result.failedReason;
        Toast toast = null;
        if (reason == PageError.NETWORK_NOT_AVAILABLE) {
            toast = Toast.makeText(context, R.string.exception_net_not_available, Toast.LENGTH_LONG);
        } else if (reason == PageError.NAME_ILLEGAL_CHAR) {
            toast = Toast.makeText(context, R.string.exception_rename_illegal_char, Toast.LENGTH_LONG);
        } else if (reason == PageError.NAME_CONFLICT) {
            toast = Toast.makeText(context, R.string.exception_rename_conflict, Toast.LENGTH_LONG);
        } else if (reason == PageError.PARAM_ERROR) {
            toast = Toast.makeText(context, R.string.exception_param_error, Toast.LENGTH_LONG);
        } else if (reason == PageError.FILE_NO_EXIST) {
            Toast.makeText(getContext(), R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
            refreshPages(new String[]{pageController.getLastPageInfo().getPageId()}, false);
            return;
        } else if (reason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            toast = Toast.makeText(context, R.string.exception_not_support_modify_for_overseas_user, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, R.string.exception_default, Toast.LENGTH_LONG);
        }

        if (toast != null) {
            toast.show();
        }
    }

    /**
     * A missing file or a partial move shows its message and refreshes both the target and the
     * current page, since either may now be out of date.
     */
    private void showMoveError(LoadResult result, Set<FileItem> failedItems) {
        final Context context = getContext();
        LoadResult.FailureReason reason = result.failedReason;
        Toast toast = null;
        if (reason == PageError.NETWORK_NOT_AVAILABLE) {
            toast = Toast.makeText(context, R.string.exception_net_not_available, Toast.LENGTH_LONG);
        } else if (reason == PageError.FILE_NO_EXIST) {
            Toast.makeText(getContext(), R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
            refreshPages(new String[]{targetPageId, pageController.getLastPageInfo().getPageId()}, false);
            return;
        } else if (reason == PageError.FILE_MOVE_COPY_EXIST) {
            toast = Toast.makeText(context, R.string.exception_move_file_exist, Toast.LENGTH_SHORT);
        } else if (reason == PageError.PARAM_ERROR) {
            toast = Toast.makeText(context, R.string.exception_param_error, Toast.LENGTH_LONG);
        } else if (reason == PageError.FILE_MOVE_COPY_SUB_PATH) {
            toast = Toast.makeText(context, R.string.exception_move_sub_path, Toast.LENGTH_LONG);
        } else if (reason == PageError.FILE_MOVE_COPY_NO_DELETE) {
            // Example: with 3 failed items the plural resource is asked for quantity 3; without a
            // failed set a file-no-exist message is shown instead.
            if (failedItems != null) {
                String message = ResourceHelper.getQuantityString(context, R.plurals.exception_move_delete, failedItems.size());
                toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(context, R.string.exception_file_no_exist, Toast.LENGTH_LONG);
            }
            toast.show();
            refreshPages(new String[]{targetPageId, pageController.getLastPageInfo().getPageId()}, false);
            return;
        } else if (reason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            toast = Toast.makeText(context, R.string.exception_not_support_modify_for_overseas_user, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, R.string.exception_default, Toast.LENGTH_LONG);
        }

        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Same mapping as for moves, except that COPY_STORAGE_FULL opens the storage-full dialog
     * instead of a toast.
     */
    private void showCopyError(LoadResult result, Set<FileItem> failedItems) {
        final Context context = getContext();
        LoadResult.FailureReason reason = result.failedReason;
        Toast toast = null;
        if (reason == PageError.NETWORK_NOT_AVAILABLE) {
            toast = Toast.makeText(context, R.string.exception_net_not_available, Toast.LENGTH_LONG);
        } else if (reason == PageError.COPY_STORAGE_FULL) {
            showStorageFullDialog();
            return;
        } else if (reason == PageError.FILE_NO_EXIST) {
            Toast.makeText(getContext(), R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
            refreshPages(new String[]{targetPageId, pageController.getLastPageInfo().getPageId()}, false);
            return;
        } else if (reason == PageError.FILE_MOVE_COPY_EXIST) {
            toast = Toast.makeText(context, R.string.exception_copy_file_exist, Toast.LENGTH_SHORT);
        } else if (reason == PageError.PARAM_ERROR) {
            toast = Toast.makeText(context, R.string.exception_param_error, Toast.LENGTH_LONG);
        } else if (reason == PageError.FILE_MOVE_COPY_SUB_PATH) {
            toast = Toast.makeText(context, R.string.exception_copy_sub_path, Toast.LENGTH_LONG);
        } else if (reason == PageError.FILE_MOVE_COPY_NO_DELETE) {
            if (failedItems != null) {
                String message = ResourceHelper.getQuantityString(context, R.plurals.exception_copy_delete, failedItems.size());
                toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
            } else {
                toast = Toast.makeText(context, R.string.exception_file_no_exist, Toast.LENGTH_LONG);
            }
            toast.show();
            refreshPages(new String[]{targetPageId, pageController.getLastPageInfo().getPageId()}, false);
            return;
        } else if (reason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            toast = Toast.makeText(context, R.string.exception_not_support_modify_for_overseas_user, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, R.string.exception_default, Toast.LENGTH_LONG);
        }

        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Only a selection containing a folder gets a message; other download failures are silent
     * here.
     */
    private void showDownloadError(LoadResult result) {
        if (result.failedReason == PageError.DOWNLOAD_CONTAIN_FOLDER) {
            Toast.makeText(getContext(), R.string.exception_download_contain_folder, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Serves both normal and privacy-folder creation; a name that clashes or equals the
     * private-space name gets the conflict message.
     */
    private void showCreateFolderError(LoadResult result) {
        final Context context = getContext();
        LoadResult.FailureReason reason = result.failedReason;
        Toast toast = null;
        if (reason == PageError.NETWORK_NOT_AVAILABLE) {
            toast = Toast.makeText(context, R.string.exception_net_not_available, Toast.LENGTH_LONG);
        } else if (reason == PageError.NAME_ILLEGAL_CHAR) {
            toast = Toast.makeText(context, R.string.exception_rename_illegal_char, Toast.LENGTH_LONG);
        } else if (reason == PageError.NAME_CONFLICT || reason == PageError.NAME_IS_PRIVATE_SPACE_NAME) {
            toast = Toast.makeText(context, R.string.exception_create_folder_conflict, Toast.LENGTH_LONG);
        } else if (reason == PageError.PARAM_ERROR) {
            toast = Toast.makeText(context, R.string.exception_param_error, Toast.LENGTH_LONG);
        } else if (reason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            toast = Toast.makeText(context, R.string.exception_not_support_modify_for_overseas_user, Toast.LENGTH_LONG);
        } else {
            toast = Toast.makeText(context, R.string.exception_default, Toast.LENGTH_LONG);
        }

        if (toast != null) {
            toast.show();
        }
    }

    /**
     * Runs only if the host activity enables recommendations, and at most once per fragment
     * instance; the cast requires that host activity class.
     */
    private void startQueryRecommend() {
        if (((MiDriveFamilyActivity) getActivity()).isRecommendEnabled() && !recommendStarted) {
            recommendStarted = true;
            cancelRecommendQuery();
            queryRecommendTask = new CountTask(getContext());
            queryRecommendTask.setCallback(recommendCallback);
            queryRecommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{});
        }
    }

    /**
     * Replaces any earlier post; on success the callback reloads the recommendations.
     */
    private void postRecommendStatus() {
        cancelPostRecommend();
        postRecommendTask = new PlainOperationTask(getContext());
        postRecommendTask.setCallback(recommendCallback);
        postRecommendTask.execute();
    }

    /**
     * Cancels and forgets the query task; safe to call when none is running.
     */
    private void cancelRecommendQuery() {
        if (queryRecommendTask != null) {
            queryRecommendTask.cancelTask();
            queryRecommendTask = null;
        }
    }

    /**
     * Order on resume: load or refresh the page, update the storage notice, reload the banner,
     * start the one-time recommendation query, then listen for upload sessions.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPrivacySpaceData();
        updateStorageNotice();
        queryRecommends();
        startQueryRecommend();
        UploadManager.getInstance().addListener(sessionListener);
    }

    /**
     * Stops upload-session refreshes while the fragment is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        UploadManager.getInstance().removeListener(sessionListener);
    }

    /**
     * Cancels every remaining background piece: URI resolves, page loads, dialogs, recommendation
     * tasks, a pending refresh message and the tracked upload.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRunningTasks();
        if (pageController != null) {
            pageController.cancelLoad();
        }
        dismissDialogs();
        releaseTasks();
        refreshHandler.removeMessages(refreshRequestCode);
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    /**
     * Cancels running operations and closes the progress dialog and sort menu, since their
     * callbacks and windows should not outlive the visible fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelOperations();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (sortAndViewLayout != null && sortAndViewLayout.isSortMenuShowing()) {
            sortAndViewLayout.dismissSortMenu();
        }
    }

    /**
     * Init order matters: sort options before the header that reads them, the list container
     * before the controller that wraps its list, and pull controls last, once the adapter and
     * controller exist.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Logger.info("onViewCreated");
        initSortOptions();
        initHeader(view);
        initPathBar(view);
        initListContainer(view);
        initPageController();
        updateRefreshEnable();
    }

    /**
     * After this the recommendation loader is null, and queryRecommends does nothing.
     */
    private void releaseTasks() {
        cancelRecommendQuery();
        cancelPostRecommend();
        if (recommendLoader != null) {
            recommendLoader.release();
            recommendLoader = null;
        }
    }

    /**
     * Used when the privacy folder request finishes and when privacy-folder creation finishes;
     * clears the loading view and any pending upload work.
     */
    private void cancelCurrentOperation() {
        listContainer.hideLoading();

        cancelRunningTasks();
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    /**
     * Example: a 300 px header shifts the empty view up by 150 px, so it sits centred in the space
     * below the header.
     */
    private void adjustEmptyTranslation() {
        if (headerView == null) {
            return;
        }

        listContainer.setNoFileViewTranslationY(-getHeaderHeight() / 2.0f);
    }

    private void cancelPostRecommend() {
        if (postRecommendTask != null) {
            postRecommendTask.cancelTask();
            postRecommendTask = null;
        }
    }

    /**
     * Does nothing before the views exist; the notice shows only when storage is full, the notice
     * is not dismissible, notifications are due and the account is not restricted.
     */
    public void updateStorageNotice() {
        if (notificationBar == null) {
            return;
        }
        if (StorageHelper.isStorageFull(getActivity()) && !storageFullNotice.isDismissible() && StorageHelper.shouldShowNotification(getContext()) && !AccountChecker.isRestricted(getActivity(), getAccount())) {
            StatHelper.trackExposeWithPage("storage_full_notice_main_page", "main_file");
            notificationBar.show(storageFullNotice);
        } else {
            notificationBar.hide();
        }
    }

    /**
     * Recomputed after data loads and action-mode changes: pulling is off in action mode, the
     * second flag is off for an empty list, and pull-to-privacy works only at the root, so a stack
     * of root plus one folder (2 ids) disables it.
     */
    private void updateRefreshEnable() {
        boolean isActionMode = isActionModeActive();
        boolean isListEmpty = fileAdapter.getItemCount() == 0;
        Logger.info("updateRefreshAndLoadEnable: isActionMode = " + isActionMode + ", isListEmpty = " + isListEmpty);
        listContainer.setPullEnabled(!isActionMode, !isListEmpty);
        listContainer.setEnablePrivate(pageController.getPageIds().size() <= 1);
    }

    /**
     * Shows the first item of the result in a detail dialog; used for both the success and the
     * failure of a detail operation.
     */
    private void showDetail(Set<FileItem> result) {
        new FileDetailDialog(getActivity(), (FileItem) result.iterator().next()).show();
    }

    /**
     * Picks a progress message by operation type; privacy-folder creation shows the private title
     * instead, and types with no message, such as DETAIL or DOWNLOAD, show no dialog.
     */
    private void showOperationDialog(FileOperation.OperationType type) {
        String message = null;
        switch (type) {
            case MOVE:
                message = ResourceHelper.getString(getContext(), R.string.operation_dialog_move_message);
                break;
            case DELETE:
                message = ResourceHelper.getString(getContext(), R.string.operation_dialog_delete_message);
                break;
            case RENAME:
                message = ResourceHelper.getString(getContext(), R.string.operation_dialog_rename_message);
                break;
            case COPY:
                message = ResourceHelper.getString(getContext(), R.string.operation_dialog_copy_message);
                break;
            case CREATE_FOLDER:
                message = ResourceHelper.getString(getContext(), R.string.operation_dialog_create_folder_message);
                break;
            case CREATE_PRIVACY_FOLDER:
                showPrivateFolderTitle();
                break;
            case PPT_TO_PDF_SAVE:
                message = ResourceHelper.getString(getContext(), R.string.saving_pdf);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(message)) {
            // A dialog built for this operation, since its layout follows the style it is first shown in.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(message);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(type == FileOperation.OperationType.PPT_TO_PDF_SAVE);
            // 0 shows a spinner, 1 a horizontal progress bar
            progressDialog.setProgressStyle(type == FileOperation.OperationType.PPT_TO_PDF_SAVE ? 0 : 1);
            progressDialog.setMax(100);
            progressDialog.show();
            progressDialog.setProgress(0);
        }
    }

    /**
     * Inflates the action bar with upload and search buttons that both route to onClick.
     */
    @Override
    public View createActionBarView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_immersion, null);
        moreButton = view.findViewById(R.id.more);
        moreButton.setOnClickListener(this);
        actionBarSearchView = view.findViewById(R.id.actionbar_search);
        actionBarSearchView.setOnClickListener(this);
        return view;
    }

    @Override
    public Integer getLayoutRes() {
        return R.layout.fragment_file;
    }

    @Override
    public Integer getTitleRes() {
        return R.string.app_name;
    }

    /**
     * The more button opens the upload dialog; search opens SearchActivity with no query.
     */
    @Override
    public void onClick(View view) {
        if (view == moreButton) {
            StatHelper.trackClickWithPage("file_upload", "main_file");
            showUploadDialog();
        } else if (view == actionBarSearchView) {
            StatHelper.trackClickWithPage("file_search", "main_file");
            SearchActivity.start(getActivity(), null);
        }
    }

    /**
     * Runs a refresh posted by refreshPages; while a load or operation is busy it reposts itself
     * delayed with the same page ids instead of refreshing.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == refreshRequestCode) {
            String[] refreshPageIds = (String[]) msg.obj;
            if (isRequestingPage() || hasRunningOperation()) {
                Logger.warn("pageController is requesting");
                refreshPages(refreshPageIds, true);
            } else {
                Logger.info("wholePageRefresh");
                pageController.refreshWholePage(refreshPageIds);
            }
        }
    }

    /**
     * Only the newest refresh request survives: any pending message is removed first, so two quick
     * calls refresh once with the second call's ids.
     */
    private void refreshPages(String[] refreshPageIds, boolean isDelay) {
        Logger.info("handleOperateRefresh: refreshPageId = " + Arrays.asList(refreshPageIds) + ", isDelay = " + isDelay);
        refreshHandler.removeMessages(refreshRequestCode);
        Message msg = Message.obtain();
        msg.what = refreshRequestCode;
        msg.obj = refreshPageIds;

        if (isDelay) {
            refreshHandler.sendMessageDelayed(msg, EXPIRED_TIME);
        } else {
            refreshHandler.sendMessage(msg);
        }
    }

    private void showFileList() {
        listContainer.showList();
    }

    /**
     * Sends a failed operation's result to the error handler for its type; a failed privacy-folder
     * creation also restores the title and re-enables pull-to-privacy.
     */
    private void handleOperationFailed(FileOperation.OperationType type, LoadResult result, Set<FileItem> failedItems) {
        switch (type) {
            case DETAIL:
                showDetail(failedItems);
                break;
            case DELETE:
                showDeleteError(result);
                break;
            case RENAME:
                showRenameError(result);
                break;
            case MOVE:
                showMoveError(result, failedItems);
                break;
            case COPY:
                showCopyError(result, failedItems);
                break;
            case CREATE_FOLDER:
            case CREATE_PRIVACY_FOLDER:
                showCreateFolderError(result);
                if (type == FileOperation.OperationType.CREATE_PRIVACY_FOLDER) {
                    updateTitle();
                    listContainer.setEnablePrivate(true);
                }
                break;
            case DOWNLOAD:
                showDownloadError(result);
                break;
            case PPT_TO_PDF_SAVE:
                Logger.warn("operate fail Type:" + type.toString() + " reason:" + result.failedReason);
                break;
            default:
                break;
        }
    }

    /**
     * Updates the list locally for instant feedback, then schedules a server refresh of the pages
     * involved.
     */
    private void handleOperationSuccess(FileOperation.OperationType type, Set<FileItem> result) {
        Logger.info("handleOperationSuccess type = " + type + ", OperateFile = " + fileAdapter.getSelectedItems() + ", Adapter File = " + fileAdapter.getItems() + ", operateResult = " + result);
        switch (type) {
            case DETAIL:
                showDetail(result);
                break;
            case DELETE:
                // The selected rows are removed locally, the empty view appears only if the page
                // has no more data, and the page is refreshed from the server.
                fileAdapter.getItems().removeAll(fileAdapter.getSelectedItems());
                fileAdapter.notifyDataSetChanged();
                if (fileAdapter.getItems().size() == 0 && !pageController.getLastPageInfo().hasMore()) {
                    showEmptyView();
                }
                refreshPages(new String[]{pageController.getLastPageInfo().getPageId()}, false);
                Toast.makeText(getContext(), R.string.delete_file_success, Toast.LENGTH_SHORT).show();
                break;
            case RENAME:
                fileAdapter.notifyDataSetChanged();
                refreshPages(new String[]{pageController.getLastPageInfo().getPageId()}, false);
                Toast.makeText(getContext(), R.string.rename_success, Toast.LENGTH_SHORT).show();
                break;
            case MOVE:
                fileAdapter.getItems().removeAll(fileAdapter.getSelectedItems());
                fileAdapter.notifyDataSetChanged();
                if (fileAdapter.getItems().size() == 0 && !pageController.getLastPageInfo().hasMore()) {
                    showEmptyView();
                }
                refreshPages(new String[]{targetPageId, pageController.getLastPageInfo().getPageId()}, false);
                Toast.makeText(getContext(), R.string.move_file_success, Toast.LENGTH_SHORT).show();
                break;
            // A copy leaves the current list unchanged, so only the target and current pages are
            // refreshed.
            case COPY:
                refreshPages(new String[]{targetPageId, pageController.getLastPageInfo().getPageId()}, false);
                Toast.makeText(getContext(), R.string.copy_file_success, Toast.LENGTH_SHORT).show();
                break;
            case CREATE_FOLDER:
                FileItem item = (FileItem) result.iterator().next();
                // The new folder is inserted at index 0 with the current sort order, and the list
                // view is shown in case the page was empty.
                fileAdapter.getItems().add(0, new RecentFileItem(item, FileSortAndViewLayout.SortType.toSortOrder(sortOption)));
                fileAdapter.notifyDataSetChanged();
                showFileList();
                refreshPages(new String[]{pageController.getLastPageInfo().getPageId()}, false);
                Toast.makeText(getContext(), R.string.create_folder_success, Toast.LENGTH_SHORT).show();
                break;
            case DOWNLOAD:
                Toast.makeText(getContext(), R.string.operation_transport_success, Toast.LENGTH_SHORT).show();
                break;
            case PPT_TO_PDF_SAVE:
                queryRecommends();
                break;
            // The newly created privacy folder is entered as a private page.
            case CREATE_PRIVACY_FOLDER:
                FileItem folder = (FileItem) result.iterator().next();
                enterFolder(folder.fileId, folder.getTitle(), PrivacyStatus.PRIVACY);
                break;
            default:
                break;
        }
    }

    /**
     * Only one upload dialog at a time; each opening builds a new navigation layout, and pickFiles
     * closes the dialog when an item is chosen.
     */
    private void showUploadDialog() {
        if (uploadDialog == null || !uploadDialog.isShowing()) {
            NavigationLayout.ItemOptions itemOptions = NavigationFactory.createUploadNavigation(getContext());
            NavigationLayout navigationLayout = new NavigationLayout(getContext());
            navigationLayout.setItems(itemOptions);

            uploadDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.file_upload_dialog_title)
                    .setView(navigationLayout)
                    .setNegativeButton(R.string.file_upload_dialog_cancel, null)
                    .create();
            navigationLayout.setOnNavigationItemListener(new NavigationLayout.OnNavigationItemListener() {
                @Override
                public void onItemSelected(int index) {
                    StatHelper.trackUploadClick(index);
                    pickFiles(index);
                }
            });
            uploadDialog.show();
        }
    }

    /**
     * Privacy pages get their own empty art and a button that opens the upload dialog; other pages
     * clear that listener.
     */
    private void updateEmptyView() {
        if (pageController.getLastPageInfo().getPrivacyStatus() == PrivacyStatus.PRIVACY) {
            listContainer.setNoFileImage(R.drawable.ic_private_space);
            listContainer.setNoFileDesc(R.string.private_empty_desc);
            listContainer.setNoFileSubDesc(R.string.private_empty_sub_desc);
            listContainer.setNoFileButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showUploadDialog();
                }
            });
        } else {
            listContainer.setNoFileImage(R.drawable.ic_file_no_file);
            listContainer.setNoFileDesc(R.string.file_no_file_desc);
            listContainer.setNoFileSubDesc(R.string.file_no_file_sub_desc);
            listContainer.setNoFileButtonClickListener(null);
        }
    }


    /**
     * Same offset rule as adjustEmptyTranslation, applied to the loading view.
     */
    private void adjustLoadingTranslation() {
        if (headerView == null) {
            return;
        }

        listContainer.setLoadingViewTranslationY(-getHeaderHeight() / 2.0f);
    }

    /**
     * Refreshes the current page when an upload session starts; the delayed post gives the session
     * time before the page is reloaded.
     */
    private class SessionStatusListener extends SessionManager.SimpleSessionListener {

        @Override
        public void onSessionStart() {
            ThreadChecks.throwIfNotMainThread("Should run in main thread!");
            Logger.info("onSessionStatusChanged");
            refreshPages(new String[]{pageController.getLastPageInfo().getPageId()}, true);
        }
    }

    /**
     * Shared callback for every file operation: tracks running operations, updates the progress
     * dialog and passes finished results to the success or failure handler.
     */
    private class OperationListener implements FileOperation.OperationCallback {

        /**
         * Progress is pushed to the dialog only while it is showing; types with no dialog just
         * log.
         */
        @Override
        public void onPending(FileOperation operation) {
            Logger.info("onOperationProgressUpdate: " + operation.getProgress());
            if (progressDialog.isShowing()) {
                progressDialog.setProgress(operation.getProgress());
            }
        }

        /**
         * Only the PDF save dialog is cancelable, and cancelling it cancels the operation. Adding
         * to operations lets handleMessage postpone refreshes until it finishes.
         */
        @Override
        public void onStarted(FileOperation operation) {
            Logger.info("onOperationStart: " + operation.getType());
            showOperationDialog(operation.getType());
            if (operation.getType() == FileOperation.OperationType.PPT_TO_PDF_SAVE) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        operation.cancel();
                    }
                });
            }
            operations.add(operation);
        }

        /**
         * Ends action mode and closes the progress dialog before handling the result, so success
         * handlers see the selection that was acted on but the menu is gone.
         */
        @Override
        public void onFinished(FileOperation operation) {
            final LoadResult result = operation.getResult();
            Logger.info("onOperationProgressUpdate: " + result);
            if (isActionModeActive()) {
                listHelper.finishActionMode();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Privacy-folder creation started from the loading view, which must be hidden before
            // the result is shown.
            if (operation.getType() == FileOperation.OperationType.CREATE_PRIVACY_FOLDER) {
                cancelCurrentOperation();
            }
            Set<FileItem> resultFiles = operation.getFileItems();
            LoadResult.ResultCode resultCode = result.resultCode;
            if (resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                handleOperationSuccess(operation.getType(), resultFiles);
            } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                Logger.warn("operate is canceled");
            } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                handleOperationFailed(operation.getType(), result, resultFiles);
            }
            // Removed last so hasRunningOperation stays true until every handler for this
            // operation has run.
            operations.remove(operation);
        }
    }

    /**
     * Receives results from the count query, the status post and the banner loader; none of them
     * touch the file list.
     */
    private class RecommendCallback implements CountTask.Callback, PlainOperationTask.Callback, LoadMoreController.Listener {

        /**
         * A successful query may show the recommendation dialog and stores the enabled flag and
         * URL; an error only logs.
         */
        @Override
        public void onQueryResult(GenericAsyncTask.GenericAsyncTaskSlot slot) {
            if (slot instanceof CountTask.SuccessResult) {
                SyncStatus status = ((CountTask.SuccessResult) slot).result;
                showRecommendDialog(status);
                saveRecommendState(status.detail);
            } else if (slot instanceof CountTask.ErrorResult) {
                Logger.warn("query recommend status err : " + ((CountTask.ErrorResult) slot).error);
            }
        }

        /**
         * After the status is posted, the banner is reloaded so it reflects the new state.
         */
        @Override
        public void onPostResult(GenericAsyncTask<Void, Void, Void>.GenericAsyncTaskSlot slot) {
            if (slot instanceof PlainOperationTask.SuccessResult) {
                Logger.info("post recommend status success");
                queryRecommends();
            } else if (slot instanceof PlainOperationTask.ErrorResult) {
                Logger.info("post recommend status fail:" + ((PlainOperationTask.ErrorResult) slot).error);
            }
        }

        @Override
        public void onDataLoaded(SourceListing result) {
            updateRecommendBanner(result.sources);
        }

        /**
         * A loader error hides the banner and clears recommendItem.
         */
        @Override
        public void onError(Throwable throwable) {
            updateRecommendBanner(null);
            Logger.warn("onProcessRecommends:" + throwable);
        }
    }

    /**
     * Banner actions; save, preview and view-all need a network connection first, and closing only
     * hides the banner until the next load.
     */
    private class RecommendBannerListener implements PTPRecommendBannerView.OnBannerClickListener {

        /**
         * Saves the recommended item as a PDF; the operation's progress and result go through
         * OperationListener like any file operation.
         */
        @Override
        public void onSaveClick() {
            if (!NetworkGuard.checkNetworkAvailable(getContext())) {
                return;
            }

            if (recommendItem != null) {
                new PptToPdfTask(getContext(), Collections.singletonList(recommendItem.id), new OperationListener()).start();
            }
        }

        @Override
        public void onPreviewClick() {
            if (!NetworkGuard.checkNetworkAvailable(getContext())) {
                return;
            }

            if (recommendItem != null) {
                PreviewRecommendPDFActivity.launch(getContext(), recommendItem.id, recommendItem.name);
            }
        }

        @Override
        public void onAllClick() {
            if (!NetworkGuard.checkNetworkAvailable(getContext())) {
                return;
            }

            Intent intent = new Intent(getContext(), PreviewAllRecommendPDFActivity.class);
            startActivity(intent);
        }

        @Override
        public void onCloseClick() {
            updateRecommendBanner(null);
        }
    }

    /**
     * Implemented by the host activity; onActivityResult casts to it to switch tabs.
     */
    public interface TabSelectListener {
        void selectTab(int index);
    }

    /**
     * Recommendation dialog; button -1 (BUTTON_POSITIVE) posts the status through
     * postRecommendStatus and -2 (BUTTON_NEGATIVE) only tracks the click.
     */
    private class RecommendPtpDialog extends AlertDialog {

        public RecommendPtpDialog(Context context) {
            super(context);
            initDialog(context);
        }

        private void initDialog(Context context) {
            View view = getLayoutInflater().inflate(R.layout.recommend_dialog, null);
            setButton(-1, context.getString(R.string.dialog_immediately_open), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    postRecommendStatus();
                    StatHelper.trackClickWithPage("recommend_ptp_dialog_open", "main_file");
                }
            });
            setButton(-2, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatHelper.trackClickWithPage("recommend_ptp_dialog_cancel", "main_file");
                }
            });
            setView(view);
        }
    }

    /**
     * Title, message and action for the confirmation dialog shown by showConfirmDialog; the action
     * runs after confirming, or at once when no notice is due.
     */
    public static class ConfirmDialogParams {
        public final int titleRes;
        public final int messageRes;
        public final Runnable action;

        public ConfirmDialogParams(int titleRes, int messageRes, Runnable action) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.action = action;
        }
    }
}
