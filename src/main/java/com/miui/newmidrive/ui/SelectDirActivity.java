/*
 * Lets the user browse a folder hierarchy and pick a destination folder, then returns that
 * folder's page id and name as the activity result. onCreate reads the type parameter and builds
 * the views. loadIntentPages then seeds a FileListLoader with either the page stack passed in the
 * intent or a root page. The loader reports each state change to onStateChanged, which updates the
 * list container and calls refreshList to rebind the adapter, action-bar title and breadcrumb bar.
 * A list tap pushes a page, a breadcrumb tap pops to it, and back pops one page. Refreshes go
 * through a WeakHandler message that is re-posted after one second while a load or a create-folder
 * operation is busy.
 */
package com.miui.newmidrive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.ListContainerView;

import app.category.BaseActivity;
import app.convert.CreateFolderOperation;
import app.convert.FileOperation;
import app.filebrowser.ScrollPositions;
import app.filelist.FileItem;
import app.filelist.PageState;
import app.filelist.PrivacyStatus;
import app.filelist2.FileListLoader;
import app.filelist2.LoadResult;
import app.filelist2.PageController;
import app.filelist2.PageError;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.FileListAdapter3;
import app.preview.PathAdapter;
import app.stats.StatHelper;
import app.ui2.EmptyViewListener;
import app.ui2.FileNameInputDialog;
import app.util.ResourceHelper;
import app.util.WeakHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import miuix.appcompat.app.d0_2;

public class SelectDirActivity extends BaseActivity implements OnPullToRefreshListener, View.OnClickListener, PageController.StateListener, WeakHandler.MessageListener {
    private Button cancelButton;
    private Button confirmButton;
    private View container;
    private ListContainerView listContainer;
    private FileListAdapter3 adapter;
    private PathAdapter dirAdapter;
    private FileListLoader pageController;
    /**
     * Code of the only message kind this handler uses; scheduleRefresh removes any pending one
     * before posting, so at most one refresh is queued.
     */
    private final int refreshMessageWhat = 101;
    /**
     * Bound to this activity as its MessageListener, so queued messages arrive in handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);
    private TextView titleView;
    /**
     * Guards initActionBarTitle so the title view is built only once, on the first refreshList.
     */
    private boolean titleInitialized;
    /**
     * Read from the "type_param" extra, -1 when absent; getActionBarTitleResId maps 2, 1 and 3 to
     * copy, move and upload titles, and the value is echoed back in the result intent.
     */
    private int typeParam;
    private d0_2 progressDialog;
    private FileNameInputDialog newFolderDialog;
    /**
     * Create-folder operations added in onStarted and removed in onFinished; onStop cancels and
     * clears whatever is left.
     */
    private List<FileOperation> operations = new ArrayList<>();

    /**
     * Pushes the tapped folder as a new page on top of the stack and loads it. The privacy status
     * passed follows item.isFolder: PRIVACY when true, NORMAL otherwise.
     */
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int pos) {
            FileItem item = adapter.getItem(pos);
            PrivacyStatus privacyStatus = item.isFolder ? PrivacyStatus.PRIVACY : PrivacyStatus.NORMAL;
            pageController.createPage(item.fileId, item.getTitle(), privacyStatus);
            pageController.reloadTopPage();
        }
    };

    /**
     * Runs a whole-page refresh for the page ids carried in msg.obj. If the loader is mid-request
     * or a folder operation is still running, the same ids are re-posted with a one-second delay,
     * so the refresh keeps retrying until both are idle.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == refreshMessageWhat) {
            String[] pageIds = (String[]) msg.obj;
            if (isRequesting() || hasRunningOperation()) {
                Logger.warn("pageController is requesting");
                scheduleRefresh(pageIds, true);
            } else {
                Logger.info("wholePageRefresh");
                pageController.refreshWholePage(pageIds);
            }
        }
    }

    /**
     * Maps each loader state to UI work. Done states that carry a load result go through
     * handleDataResult; init, whole-page and pull refresh pass true so the empty or list view is
     * chosen again, while load-more passes false and keeps the current view. Scroll position is
     * saved against the current top page when a new page is about to be created, and restored from
     * the page on top after a pop.
     */
    @Override
    public void onStateChanged() {
        Logger.info(pageController.getState());
        switch (pageController.getState()) {
            case STATE_INIT_NEW_PAGE:
                listContainer.showLoading();
                break;
            case STATE_INIT_NEW_PAGE_DONE:
                listContainer.hideLoading();
                handleDataResult(true);
                break;
            case STATE_WHOLE_PAGE_REFRESH_DONE:
                handleDataResult(true);
                break;
            case STATE_PULL_REFRESH_DONE:
                listContainer.finishRefresh();
                handleDataResult(true);
                break;
            case STATE_POP_PAGE_DONE:
                refreshList(true);
                ScrollPositions.restoreScrollPosition(listContainer.getListView(), pageController.getLastPageInfo());
                break;
            case STATE_PULL_LOAD_MORE_DONE:
                listContainer.finishLoadMore();
                handleDataResult(false);
                break;
            case STATE_CREATE_NEW_PAGE:
                ScrollPositions.saveScrollPosition(listContainer.getListView(), pageController.getLastPageInfo());
                break;
            case STATE_PULL_REFRESH:
                listContainer.finishLoadMore();
                break;
            case STATE_PULL_REFRESH_CANCEL:
                listContainer.finishRefresh();
                break;
            default:
                break;
        }
    }

    /**
     * True only for the four in-progress request states; handleMessage uses this to postpone
     * refreshes.
     */
    private boolean isRequesting() {
        PageController.State state = pageController.getState();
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
     * Refused while a whole-page refresh runs so two loads never overlap; otherwise loads the next
     * chunk if the top page reports more, or tells the container there is no more data.
     */
    @Override
    public void onLoadMore() {
        if (isWholePageRefreshing()) {
            listContainer.finishLoadMore();
        } else {
            if (pageController.getLastPageInfo().hasMore()) {
                pageController.loadMore();
            } else {
                listContainer.finishLoadMoreWithNoMoreData();
            }
        }
    }

    /**
     * Same guard as onLoadMore: a pull refresh started during a whole-page refresh is finished at
     * once without loading.
     */
    @Override
    public void onRefresh() {
        if (isWholePageRefreshing()) {
            listContainer.finishRefresh();
        } else {
            pageController.pullRefresh();
        }
    }

    /**
     * Any typeParam other than 2, 1 or 3, including the -1 default, finishes the activity and
     * returns null instead of a title.
     */
    @Override
    public Integer getActionBarTitleResId() {
        if (typeParam == 2) {
            return R.string.select_copy_title;
        }
        if (typeParam == 1) {
            return R.string.select_move_title;
        }
        if (typeParam == 3) {
            return R.string.select_upload_title;
        }
        finish();
        return null;
    }

    /**
     * Puts a clickable TextView with the new-folder text into the action bar; onClick compares
     * against titleView to open the dialog. The select_container with the buttons is only made
     * visible here, so it appears after the first successful bind, even when there is no action
     * bar.
     */
    private void initActionBarTitle() {
        if (!titleInitialized) {
            titleInitialized = true;
            miuix.appcompat.app.a_2 actionBar = getAppCompatActionBar();
            if (actionBar != null) {
                titleView = new TextView(this);
                titleView.setText(R.string.select_new_folder);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceHelper.getDimensionPixelSize(this, R.dimen.setting_title_size));
                titleView.setOnClickListener(this);
                actionBar.G(titleView);
            } else {
                Logger.warn("actionBar is null");
            }
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh dialog on every call and keeps the latest in newFolderDialog so onStop can
     * dismiss it. Confirming starts a CreateFolderOperation in the top page with the typed name;
     * progress and result come back through a new SelectDirOperationListener.
     */
    private void showNewFolderDialog() {
        newFolderDialog = new FileNameInputDialog(this, null);
        newFolderDialog.setTitle(R.string.dialog_new_folder_title);
        newFolderDialog.setHintText(R.string.dialog_new_folder_hint);
        newFolderDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateFolderOperation(SelectDirActivity.this, pageController.getLastPageInfo().getPageId(),
                        newFolderDialog.getInputText(), new SelectDirOperationListener(), getAccount()).start();
            }
        });
        newFolderDialog.show();
    }

    /**
     * Pops the stack down to the breadcrumb's page and rebinds the list; a null page only logs.
     */
    private void openPageInfo(PageState pageInfo) {
        if (pageInfo != null) {
            pageController.popToPage(pageInfo.getPageId());
            refreshList(true);
        } else {
            Logger.warn("pageInfo is null");
        }
    }

    /**
     * The confirm button shows the top page's name, and the breadcrumb bar is rebuilt from every
     * page name on the stack.
     */
    private void updateBottomBar() {
        confirmButton.setText(getString(R.string.select_dir_tail, pageController.getLastPageInfo().getPageName()));
        dirAdapter.setPaths(pageController.getPageNames(SelectDirActivity.this));
        dirAdapter.notifyDataSetChanged();
    }

    private void cancelOperations() {
        for (FileOperation o : operations) {
            o.cancel();
        }
        operations.clear();
    }

    /**
     * Index-cache and parameter errors use a short toast, the others a long one, and unmapped
     * reasons fall back to the default message. NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS shows no toast
     * and closes the activity.
     */
    private void showErrorToast(LoadResult.FailureReason reason) {
        int error = R.string.exception_default;
        int length = Toast.LENGTH_LONG;
        if (reason == PageError.NETWORK_NOT_AVAILABLE) {
            error = R.string.exception_net_not_available;
        } else if (reason == PageError.GET_INDEX_CACHE_ERROR) {
            error = R.string.exception_get_index_cache_error;
            length = Toast.LENGTH_SHORT;
        } else if (reason == PageError.PARAM_ERROR) {
            error = R.string.exception_param_error;
            length = Toast.LENGTH_SHORT;
        } else if (reason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            error = R.string.exception_not_support_modify_for_overseas_user;
        } else if (reason == PageError.NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS) {
            finish();
            return;
        }
        Toast.makeText(this, error, length).show();
    }

    /**
     * Binds the top page's data. With resetListContainer true, a null or empty list shows the
     * no-file view and anything else shows the list. Pull gestures, disabled in initListContainer,
     * are turned on here, so pulling only works after the first bind.
     */
    private void refreshList(boolean resetListContainer) {
        List<FileItem> list = pageController.getLastPageInfo().getData();
        adapter.setItems(list);
        adapter.notifyDataSetChanged();

        if (resetListContainer) {
            if (list == null || list.size() <= 0) {
                listContainer.showNoFile();
            } else {
                listContainer.showList();
            }
        }
        listContainer.setPullEnabled(true, true);
        initActionBarTitle();
        updateBottomBar();
    }

    /**
     * Removing the pending message first means the latest ids replace older ones: two calls within
     * one second leave only the second call's ids queued. delay true posts after 1000 ms, false
     * posts at once.
     */
    private void scheduleRefresh(String[] refreshPageIds, boolean delay) {
        Logger.info("handleOperateRefresh: refreshPageId = " + Arrays.asList(refreshPageIds) + ", isDelay = " + delay);

        handler.removeMessages(refreshMessageWhat);

        Message message = Message.obtain();
        message.what = refreshMessageWhat;
        message.obj = refreshPageIds;
        if (delay) {
            handler.sendMessageDelayed(message, 1000);
        } else {
            handler.sendMessage(message);
        }
    }

    /**
     * onStarted shows the shared progress dialog and records the operation; onPending forwards
     * progress only while that dialog is showing; onFinished dismisses it, dispatches on the
     * result code and removes the operation in every case.
     */
    private class SelectDirOperationListener implements FileOperation.OperationCallback {

        @Override
        public void onPending(FileOperation operation) {
            Logger.info("onOperationProgressUpdate: " + operation.getProgress());
            if (progressDialog.isShowing()) {
                progressDialog.R(operation.getProgress());
            }
        }

        @Override
        public void onStarted(FileOperation operation) {
            Logger.info("onOperationStart: " + operation.getType());
            showProgressDialog();
            operations.add(operation);
        }

        @Override
        public void onFinished(FileOperation operation) {
            LoadResult result = operation.getResult();
            Logger.info("onOperationProgressUpdate: " + result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                onFolderCreated(operation.getFileItems());
            } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                Logger.warn("operate is canceled");
            } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                showOperationError(result);
            }
            operations.remove(operation);
        }
    }

    /**
     * Name conflict and illegal characters get their own messages; unmapped reasons use the
     * default, and the toast is always long.
     */
    private void showOperationError(LoadResult result) {
        int res = R.string.exception_default;
        LoadResult.FailureReason reason = result.failedReason;
        if (reason == PageError.NETWORK_NOT_AVAILABLE) {
            res = R.string.exception_net_not_available;
        } else if (reason == PageError.NAME_ILLEGAL_CHAR) {
            res = R.string.exception_rename_illegal_char;
        } else if (reason == PageError.NAME_CONFLICT) {
            res = R.string.exception_create_folder_conflict;
        } else if (reason == PageError.PARAM_ERROR) {
            res = R.string.exception_param_error;
        } else if (reason == PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS) {
            res = R.string.exception_not_support_modify_for_overseas_user;
        }
        Toast.makeText(this, res, Toast.LENGTH_LONG).show();
    }

    /**
     * Resets the dialog created once in initListContainer before each use, and sets progress to 0
     * after showing it.
     */
    private void showProgressDialog() {
        progressDialog.Q(ResourceHelper.getString(this, R.string.operation_dialog_create_folder_message));
        progressDialog.N(false);
        progressDialog.setCancelable(false);
        progressDialog.T(1);
        progressDialog.P(100);
        progressDialog.show();
        progressDialog.R(0);
    }

    /**
     * Inserts the first created item at the top of the adapter's list so it shows at once, then
     * queues an immediate refresh of the top page; handleMessage delays it while the loader or an
     * operation is busy.
     */
    private void onFolderCreated(Set<FileItem> items) {
        List<FileItem> adapterItems = adapter.getItems();
        adapterItems.add(0, items.iterator().next());
        adapter.notifyDataSetChanged();
        Toast.makeText(this, R.string.create_folder_success, Toast.LENGTH_SHORT).show();
        scheduleRefresh(new String[]{pageController.getLastPageInfo().getPageId()}, false);
    }

    /**
     * A failed load shows a toast and leaves the current list untouched; a canceled one only logs.
     */
    private void handleDataResult(boolean resetListContainer) {
        LoadResult result = pageController.getLoadResult();
        if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
            refreshList(resetListContainer);
        } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
            Logger.info("data request is canceled");
        } else if (result.resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
            showErrorToast(result.failedReason);
        }
    }

    /**
     * The progress dialog used by the create-folder flow is created here, so initViews must run
     * before any operation starts.
     */
    private void initListContainer() {
        progressDialog = new d0_2(this);
        listContainer = (ListContainerView) findViewById(R.id.list_container_view);
        listContainer.setNoFileImage(R.drawable.ic_select_no_dir);
        listContainer.setOnPullToRefreshListener(this);
        listContainer.setPullEnabled(false, false);
    }

    /**
     * Horizontal breadcrumb bar; tapping entry pos pops back to the page at that position.
     */
    private void initRecyclerView() {
        RecyclerView scrollView = (miuix.recyclerview.widget.RecyclerView) findViewById(R.id.scroll_container);
        dirAdapter = new PathAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        scrollView.setLayoutManager(layoutManager);
        scrollView.setAdapter(dirAdapter);

        dirAdapter.setItemClickListener(new EmptyViewListener() {
            @Override
            public void onItemClick(View view, int pos) {
                openPageInfo(pageController.getPageInfo(pos));
            }
        });
    }

    private void initButtons() {
        confirmButton = (Button) findViewById(R.id.select_confirm);
        cancelButton = (Button) findViewById(R.id.select_cancel);
        container = findViewById(R.id.select_container);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * initListContainer must run before loadIntentPages, which reads listContainer.
     */
    private void initViews() {
        initRecyclerView();
        initButtons();
        initListContainer();
    }

    /**
     * When both "page_id_list" and "page_name_list" extras are present, those pages are appended
     * in order, each with ALL privacy status; otherwise the stack starts at root page "0". The
     * loader lists folders only and reports to this activity.
     */
    public void loadIntentPages() {
        Intent intent = getIntent();
        String[] pageIds = intent.getStringArrayExtra("page_id_list");
        String[] pageNames = intent.getStringArrayExtra("page_name_list");
        adapter = new FileListAdapter3(this);
        adapter.setItemClickListener(itemClickListener);
        listContainer.getListView().setLayoutManager(new LinearLayoutManager(this));
        listContainer.getListView().setAdapter(adapter);
        pageController = new FileListLoader(this, FileListLoader.FileFilter.FOLDER, getAccount());
        pageController.setListener(this);
        if (pageIds != null && pageNames != null) {
            PrivacyStatus[] status = new PrivacyStatus[pageIds.length];
            Arrays.fill(status, PrivacyStatus.ALL);
            pageController.appendPages(pageIds, pageNames, status);
        } else {
            pageController.createPage("0", getString(R.string.root_page_name), PrivacyStatus.ALL);
        }
    }

    /**
     * True if any tracked operation reports it is still running.
     */
    private boolean hasRunningOperation() {
        for (FileOperation o : operations) {
            if (o.isRunning()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Pops one page; when popPage returns false the default back handling closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (!pageController.popPage()) {
            super.onBackPressed();
        }
    }

    /**
     * Confirm sets RESULT_OK with the top page's id and name plus typeParam, then finishes; a
     * PRIVACY page also records a stat event. Cancel finishes without setting a result, and other
     * views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == titleView) {
            showNewFolderDialog();
            return;
        } else if (v == confirmButton) {
            Logger.info("privacy status:" + pageController.getLastPageInfo().getPrivacyStatus());
            if (PrivacyStatus.PRIVACY == pageController.getLastPageInfo().getPrivacyStatus()) {
                StatHelper.trackClickByKey("select_privacy");
            }
            Intent intent = new Intent();
            intent.putExtra("page_id", pageController.getLastPageInfo().getPageId());
            intent.putExtra("page_name", pageController.getLastPageInfo().getPageName());
            intent.putExtra("type_param", typeParam);
            setResult(Activity.RESULT_OK, intent);
        } else if (v != cancelButton) {
            return;
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Read before super.onCreate, so typeParam already holds its value while the base class
        // runs.
        typeParam = intent.getIntExtra("type_param", -1);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dir);
        initViews();
        loadIntentPages();
        StatHelper.trackDirSelect(typeParam);
    }

    /**
     * Cancels loader work and drops any queued refresh so the handler does not act after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageController != null) {
            pageController.cancelLoad();
        } else {
            Logger.warn("mPageController is null");
        }
        handler.removeMessages(refreshMessageWhat);
    }

    /**
     * Each start either reloads a pending single or multi page creation, or otherwise queues an
     * immediate refresh of the top page so returning to the screen shows current contents.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.info("onStart");
        PageController.State pageState = pageController.getState();
        if (pageState == PageController.State.STATE_CREATE_NEW_PAGE) {
            pageController.reloadTopPage();
        } else if (pageState == PageController.State.STATE_CREATE_MULTI_NEW_PAGE) {
            pageController.reload();
        } else {
            scheduleRefresh(new String[]{pageController.getLastPageInfo().getPageId()}, false);
        }
    }

    /**
     * Cancels and forgets running folder operations and closes both dialogs while the activity is
     * hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        cancelOperations();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (newFolderDialog != null && newFolderDialog.isShowing()) {
            newFolderDialog.dismiss();
        }
    }
}
