/*
 * Shared base for pickers that list files, let the user select some and upload them to a chosen
 * cloud folder. Subclasses supply a page controller and adapter through the abstract hooks, and
 * route each controller state change into refreshPageState. That method toggles the list's loading
 * views and, when a load completes, hands off to handleResult and onDataLoaded to refresh data,
 * title and action mode. The bottom bar tracks the destination folder, which SelectDirActivity
 * results can change. Its upload button runs the empty, storage-full and metered-network checks
 * before startUpload. While resumed, a status broadcast receiver and a quota query are active, and
 * onStop cancels any upload in progress.
 */
package app.category;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.SelectDirActivity;
import com.miui.newmidrive.ui.widget.FilePickerBottomView;
import com.miui.newmidrive.ui.widget.ListContainerView;

import app.cloud.CloudBackupSessionHelper;
import app.cloud.SessionTaskCallback;
import app.cloud.file.TransferTask;
import app.filebrowser.PickerFragments;
import app.filebrowser.ScrollPositions;
import app.filebrowser.StorageHelper;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist2.LoadResult;
import app.filelist2.PageController;
import app.list.ActionModeHelper;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.stats.StatHelper;
import app.util.CloudHelper;
import app.util.MeteredNetworkDialogs;
import app.util.Preconditions;
import app.util.ReceiverUtils;
import app.util.TaskUtils;
import member.status.QueryLauncher;
import member.status.QuotaQueryTask;

import miuix.appcompat.app.o_2;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

public abstract class BaseFilePickerFragment<T> extends BaseFragment {

    private FilePickerBottomView bottomView;

    private ListContainerView listContainer;

    private ActionModeHelper<T> pageList;
    /**
     * Reacts only to the status-info-changed action, and only when it carries a non-empty warning
     * extra. It then resets StorageHelper's storage cache; onUploadClicked queries the same helper
     * for full storage.
     */
    private BroadcastReceiver micloudReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.xiaomi.action.MICLOUD_STATUS_INFO_CHANGED".equals(action)) {
                String warning = intent.getStringExtra("extra_micloud_status_info_warn");
                if (!TextUtils.isEmpty(warning)) {
                    Logger.info("refresh storage");
                    StorageHelper.resetStorageCache(context);
                }
            }
        }
    };

    /**
     * Set by registerStatusReceiver and cleared by unregisterStatusReceiver, so unregistering
     * twice, or before any registration, does nothing.
     */
    private boolean registered = false;

    /**
     * Quota query started on resume. At most one is kept, since startStorageCheck cancels the
     * previous one before starting another.
     */
    private QuotaQueryTask checkTask;
    /**
     * 目标文件夹fileId
     */
    private String currentPageId = "0";
    /**
     * Upload currently tracked. Its completion callback acts only while this field still refers to
     * that same task.
     */
    private AsyncTask uploadTask;

    private void cancelCheckTask() {
        if (this.checkTask != null) {
            this.checkTask.cancel(false);
            this.checkTask = null;
        }
    }

    /**
     * Every failure reason shows the same generic error toast.
     */
    private void showLoadError(LoadResult.FailureReason failReason) {
        Toast.makeText(getContext(), R.string.exception_default, Toast.LENGTH_LONG).show();
    }

    /**
     * reset is passed through to onDataLoaded. It is true after a first load, a whole refresh or a
     * pull refresh, and false after loading more, so an appended page does not re-decide between
     * the empty view and the list.
     */
    private void handleResult(boolean reset) {
        LoadResult result = getRequestResult();
        Logger.info(result);

        Preconditions.checkNotNull(result, "result is null");
        LoadResult.ResultCode resultCode = result.resultCode;
        if (resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
            onDataLoaded(reset);
        } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
            Logger.info("data request is canceled");
        } else if (resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
            showLoadError(result.failedReason);
        }
    }

    private void initBottomView(View root) {
        // Both arrays describe the current folder path and must be non-null and of equal length.
        // Their last entries pick the starting destination: ids {"0","a"} with names
        // {"Root","Docs"} make "a" the upload folder and show "Docs" in the bar.
        String[] pageIds = getArguments().getStringArray("page_id_list");
        String[] pageNames = getArguments().getStringArray("page_name_list");

        Preconditions.checkNotNull(pageIds, "pageIdArray is null");
        Preconditions.checkNotNull(pageNames, "pageNameArray is null");
        Preconditions.checkEquals(pageIds.length, pageNames.length,
                "pageIdArray length is not equal pageNameArray length");

        Logger.info("initBottomOperationContainer pageIdArray = " + Arrays.asList(pageIds) + ", pageNameArray = " + Arrays.asList(pageNames));

        this.currentPageId = pageIds[pageIds.length - 1];

        bottomView = root.findViewById(R.id.bottom_operation_container);
        bottomView.setPickerFolder(pageNames[pageNames.length - 1]);
        bottomView.setUploadOperationListener(new FilePickerBottomView.OperationListener() {
            @Override
            public void onFolderClick() {
                // Request code 100 ties this launch to onActivityResult, which takes the chosen
                // folder back. The current path arrays go along as extras.
                Intent intent = new Intent(getContext(), SelectDirActivity.class);
                intent.putExtra("type_param", 3);
                intent.putExtra("page_id_list", pageIds);
                intent.putExtra("page_name_list", pageNames);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onUploadClick() {
                onUploadClicked();
            }
        });

    }

    private void initListView(View root) {
        listContainer = root.findViewById(R.id.list_container_view);
        listContainer.setNoFileImage(getEmptyImageRes());
        // The helper wraps the container's list view. setupList then lets the subclass attach its
        // adapter and controller, so listContainer must be found before it runs.
        pageList = new ActionModeHelper<>(listContainer.getListView());
        setupList(pageList);
    }

    private boolean isActionMode() {
        return pageList != null && pageList.isActionModeActive();
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.action.MICLOUD_STATUS_INFO_CHANGED");
        ReceiverUtils.registerReceiver(getActivity(), micloudReceiver, filter, true);
        registered = true;
    }

    private void showStorageFullDialog() {
        // The upgrade button's listener records a click stat and opens the membership page. The
        // exposure stat is recorded right after the builder chain runs.
        new o_2.a_2(getActivity())
                .r(R.string.dialog_upload_storage_full_title)
                .f(R.string.dialog_upload_storage_full_desc)
                .i(android.R.string.cancel, null)
                .n(R.string.dialog_storage_full_upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatHelper.trackClickWithPage("upgrade_storage_by_upload", "upload_picker");
                        CloudHelper.openMembership(getContext(), true);
                    }
                })
                .u();
        StatHelper.trackExposeWithPage("storage_full_notice_by_upload", "upload_picker");
    }

    private void startStorageCheck() {
        cancelCheckTask();
        checkTask = QueryLauncher.startQuotaQuery(getActivity());
    }

    /**
     * Converts the selection into transfer tasks bound to currentPageId, which starts as "0" and
     * is replaced in initBottomView and onActivityResult. The tasks are started for this
     * fragment's account.
     */
    private void startUpload(final Set<FileItem> selectFiles) {
        Logger.info("startUpload: " + selectFiles);

        List<TransferTask> uploadFiles = TaskUtils.toUploadFiles(selectFiles, currentPageId);
        uploadTask = CloudBackupSessionHelper.getInstance().uploadFilesForAccount(getContext(), getAccount(),
                uploadFiles, new SessionTaskCallback() {
                    @Override
                    public void onTaskComplete(AsyncTask task, boolean result) {
                        // A task cancelled in onStop, or replaced by a newer upload, no longer
                        // matches uploadTask. For example, after onStop sets the field to null, a
                        // late callback compares null with its task and returns.
                        if (uploadTask != task) {
                            Logger.debug("not tracking session task, IGNORE. ");
                            return;
                        }
                        uploadTask = null;
                        if (!result) {
                            Toast.makeText(getActivity(), R.string.exception_default, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(getActivity(), R.string.operation_transport_success, Toast.LENGTH_SHORT).show();

                        // Only on success, and only while an activity is attached, is RESULT_OK
                        // set and the picker closed.
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }
                });
    }

    /**
     * Checks run in order: empty selection, full storage, then metered-network confirmation. The
     * set is read once, so a confirmed dialog uploads exactly what was selected at the click.
     */
    private void onUploadClicked() {
        final Set<FileItem> selected = getSelectedItems();
        if (selected.isEmpty()) {
            Toast.makeText(getActivity(), R.string.upload_file_list_is_empty, Toast.LENGTH_SHORT).show();
        } else if (StorageHelper.isStorageFull(getActivity())) {
            showStorageFullDialog();
        } else if (MeteredNetworkDialogs.isMeteredConfirmNeeded(getActivity())) {
            MeteredNetworkDialogs.showUploadDialog(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startUpload(selected);
                }
            });
        } else {
            startUpload(selected);
        }
    }

    private void unregisterStatusReceiver() {
        if (registered) {
            getActivity().unregisterReceiver(micloudReceiver);
            registered = false;
        }
    }

    /**
     * Closes the activity unless it is already finishing, and always returns false. The subclasses
     * try their own back handling before calling this.
     */
    @Override
    public boolean onBackPressed() {
        Logger.info("onBackPressed");
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public Integer getLayoutRes() {
        return R.layout.base_file_picker_layout;
    }

    @Override
    public Integer getTitleRes() {
        return R.string.title_blank;
    }

    protected abstract PageState getPageData();

    protected abstract PageController.State getPageState();

    protected abstract FileException createFilter();

    protected abstract LoadResult getRequestResult();

    protected abstract Set<FileItem> getSelectedItems();

    /**
     * updateData runs first so that isListEmpty reflects the new page. A non-empty list not yet in
     * action mode enters it; an empty list, or one already in action mode, shows the title derived
     * from createFilter instead. updateRefreshState then syncs the pull gestures and the bottom
     * bar.
     */
    protected void onDataLoaded(boolean reset) {
        updateData();

        if (reset) {
            if (isListEmpty()) {
                listContainer.showNoFile();
            } else {
                listContainer.showListWithoutFile();
            }
        }

        if (isListEmpty() || isActionMode()) {
            setTitleVisible(true);
            setTitle(PickerFragments.getPickerTitle(createFilter()));
        } else {
            pageList.startActionMode();
        }

        updateRefreshState();

    }

    protected abstract void startLoading();

    protected abstract boolean isListEmpty();

    /**
     * Maps each controller state to list-container feedback. Starting states show the loading
     * view, and completed loads show the list and process the result. Pull states finish their
     * indicators. Creating a page saves the scroll position of the page being left, and popping
     * back re-applies the data before restoring that page's position. Other states are ignored.
     */
    protected void refreshPageState() {
        PageController.State state = getPageState();
        Logger.info(state);
        Preconditions.checkNotNull(state, "pageState is null");
        switch (state) {
            case STATE_INIT_NEW_PAGE:
            case STATE_WHOLE_PAGE_REFRESH:
                listContainer.showLoading();
                break;
            case STATE_INIT_NEW_PAGE_DONE:
            case STATE_WHOLE_PAGE_REFRESH_DONE:
                listContainer.showList();
                handleResult(true);
                break;
            case STATE_PULL_REFRESH:
                listContainer.finishLoadMore();
                break;
            case STATE_PULL_REFRESH_CANCEL:
                listContainer.finishRefresh();
                break;
            case STATE_PULL_REFRESH_DONE:
                listContainer.finishRefresh();
                handleResult(true);
                break;
            case STATE_PULL_LOAD_MORE_DONE:
                listContainer.finishLoadMore();
                handleResult(false);
                break;
            case STATE_CREATE_NEW_PAGE:
                ScrollPositions.saveScrollPosition(listContainer.getListView(), getPageData());
                break;
            case STATE_POP_PAGE_DONE:
                this.onDataLoaded(true);
                ScrollPositions.restoreScrollPosition(listContainer.getListView(), getPageData());
                break;
            default:
                break;
        }
    }

    protected abstract int getEmptyImageRes();

    protected abstract void setupList(ActionModeHelper<T> pageList2);

    protected void finishLoadingMore() {
        listContainer.finishLoadMore();
    }

    protected void showNoMoreData() {
        listContainer.finishLoadMoreWithNoMoreData();
    }

    protected void stopRefreshing() {
        listContainer.finishRefresh();
    }


    /**
     * Only the folder-picker request (100) with RESULT_OK changes the destination folder id and
     * the bottom-bar label.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            currentPageId = data.getStringExtra("page_id");
            String pageName = data.getStringExtra("page_name");
            bottomView.setPickerFolder(pageName);
        }
    }

    /**
     * Mirrors onResume, so the receiver and the quota query live only while the fragment is
     * resumed.
     */
    public void onPause() {
        super.onPause();
        unregisterStatusReceiver();

        cancelCheckTask();
    }

    public void onResume() {
        super.onResume();
        registerStatusReceiver();
        // Upload check quota while onResume
        startStorageCheck();
    }

    /**
     * A page still in STATE_CREATE_NEW_PAGE gets its first load through startLoading. Otherwise
     * the current page is reloaded whole by its id.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.info("onStart");
        if (getPageState() == PageController.State.STATE_CREATE_NEW_PAGE) {
            startLoading();
        } else {
            loadPages(this.getPageData().getPageId());
        }
    }

    /**
     * Cancels the upload with interruption and drops the reference, so a later completion callback
     * for it is ignored.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
    }

    /**
     * updateRefreshState touches both bottomView and listContainer, so it runs only after both are
     * initialised.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBottomView(view);
        initListView(view);

        updateRefreshState();
    }

    protected void setRefreshListener(OnPullToRefreshListener listener) {
        listContainer.setOnPullToRefreshListener(listener);
    }

    protected abstract void updateData();

    /**
     * Action mode turns the first pull flag off and shows the bottom bar; an empty list turns the
     * second flag off. For example, a non-empty list in action mode gives setPullEnabled(false,
     * true) and a visible bottom bar.
     */
    protected void updateRefreshState() {
        boolean actionModeActive = isActionMode();
        boolean empty = isListEmpty();
        Logger.info("updateRefreshAndLoadEnable: isActionMode = " + actionModeActive + ", isListEmpty = " + empty);
        listContainer.setPullEnabled(!actionModeActive, !empty);
        bottomView.setVisibility(actionModeActive ? View.VISIBLE : View.GONE);
    }

    protected abstract void loadPages(String... pageIds);
}
