/*
 * A screen that lists recommended PDF conversions in a two-column grid with pull-to-refresh and
 * load-more, and lets the user select items to save or delete. LoadMoreController fetches pages
 * and reports back through onDataLoaded or onError, which end the refresh or load-more spinner and
 * fill the adapter. Selection runs through ActionModeHelper, whose callback routes menu clicks to
 * onActionItemSelected. Saves run as PptToPdfTask operations tracked in runningTasks, deletes as a
 * single ListOperationTask held in deleteTask. Both kinds of work are cancelled in onDestroy, and
 * a successful save or delete reloads the list.
 */
package com.miui.newmidrive.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.ListContainerView;

import app.preview.PreviewRecommendAdapter;

import app.filelist.RefreshState;

import app.filelist2.LoadMoreController;
import app.filelist2.LoadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import miuix.appcompat.app.AlertDialog;
import miuix.appcompat.app.ProgressDialog;

import app.list.ActionModeHelper;
import app.list.ItemClickListener;
import app.list.OnPullToRefreshListener;
import app.list.GridDecoration;

import app.util.NetworkGuard;
import app.util.ResourceHelper;
import app.util.UploadPrefs;

import app.cloud.file.SourceInfo;
import app.cloud.file.SourceListing;

import app.convert.FileOperation;
import app.convert.PptToPdfTask;

import app.task.ListOperationTask;

import app.stats.StatHelper;
import app.transfer4.GenericAsyncTask;

import app.category.BaseActivity;

import app.ui2.EmptyViewListener;

import app.actionmode.ActionModeCallback;

import app.log.Logger;

public class PreviewAllRecommendPDFActivity extends BaseActivity implements OnPullToRefreshListener, LoadMoreController.Listener, View.OnClickListener {
    private ListContainerView listContainer;
    private LoadMoreController recommendLoader;
    private ActionModeHelper<SourceInfo> selectionHelper;
    private PreviewRecommendAdapter adapter;

    private ProgressDialog progressDialog;
    private ListOperationTask deleteTask;

    private LinearLayout recommendsLayout;
    private TextView manualButton;
    private LinearLayout loadingLayout;
    /**
     * Operations that have reported onStarted but not yet onFinished; onDestroy cancels whatever
     * is left here.
     */
    private List<FileOperation> runningTasks = new ArrayList<FileOperation>();
  
    /**
     * Tapping a card opens the single-item preview for that recommendation's id and name. It does
     * nothing when the network check fails.
     */
    private ItemClickListener itemClickListener = new EmptyViewListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (!NetworkGuard.checkNetworkAvailable(PreviewAllRecommendPDFActivity.this)) {
                return;
            }
            SourceInfo recommend = adapter.getItem(position);
            PreviewRecommendPDFActivity.launch(PreviewAllRecommendPDFActivity.this, recommend.id, recommend.name);
            StatHelper.trackClickWithPage("recommend_ptp_all_page_preview", "recommend_ptp_all");
        }
    };

        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recommend_list_all);
        setupActionBar();
        
        initViews();
        initRecyclerView();
        initRecommendLoader();
    }

    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ai_recommend_pdf);
        }
    }

    private void initViews() {
        recommendsLayout = (LinearLayout) findViewById(R.id.recommends_layout);

        listContainer = recommendsLayout.findViewById(R.id.recycler_view);
        listContainer.setPullEnabled(true, true);
        listContainer.setOnPullToRefreshListener(this);
        listContainer.setNoFileDesc(R.string.ptp_ai_recommend_empty_page);

        manualButton = (TextView) recommendsLayout.findViewById(R.id.manual);
        manualButton.setVisibility(UploadPrefs.isManualUploadEnabled(this) ? View.VISIBLE:View.GONE);
        manualButton.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        progressDialog = new ProgressDialog(this);
    }

    private void initRecyclerView() {
        adapter = new PreviewRecommendAdapter(this);
        adapter.setItemClickListener(itemClickListener);

        // The helper owns the list view's adapter, layout manager and decorations, and it reports
        // selection changes to the action mode callback.
        selectionHelper = new ActionModeHelper<>(listContainer.getListView(), R.menu.recommend_actions);
        // A linear manager is set here, and the grid manager below is set after it on the same
        // helper.
        selectionHelper.setLayoutManager(new LinearLayoutManager(this));
        selectionHelper.setAdapter(adapter);
        selectionHelper.setActionModeListener(createActionModeCallback());

        GridDecoration itemDecoration = new GridDecoration(this, 2);
        selectionHelper.addItemDecoration(itemDecoration);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Every item spans one of the two columns, so a position never takes a full row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        selectionHelper.setLayoutManager(gridLayoutManager);
    }

    private void initRecommendLoader() {
        recommendLoader = new LoadMoreController(this);
        recommendLoader.setListener(this);
    }

    /**
     * While selecting, the first pull flag is turned off and the manual-convert button is hidden.
     * Both are restored when selection ends, and the button's visibility is read again from
     * UploadPrefs.
     */
    protected ActionModeHelper.ActionModeListener createActionModeCallback() {
        return new ActionModeCallback() {

            @Override
            public void onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                super.onActionItemClicked(mode, menuItem);
                onActionItemSelected(menuItem.getItemId());
            }

            @Override
            public void onActionModeCreated(ActionMode mode) {
                super.onActionModeCreated(mode);
                listContainer.setPullEnabled(false, true);
                manualButton.setVisibility(View.GONE);
            }

            @Override
            public void onActionModeDestroyed(ActionMode mode) {
                super.onActionModeDestroyed(mode);
                listContainer.setPullEnabled(true, true);
                manualButton.setVisibility(UploadPrefs.isManualUploadEnabled(PreviewAllRecommendPDFActivity.this) ? View.VISIBLE:View.GONE);
            }

            @Override
            public void onSelectionUpdated(ActionMode mode) {
                super.onSelectionUpdated(mode);
            }
        };
    }

    /**
     * Both save and delete need the network, so the check comes before either branch. Item ids
     * other than save and delete are ignored.
     */
    public void onActionItemSelected(int itemId) {
        if (!NetworkGuard.checkNetworkAvailable(this)) {
            return;
        }
        if (itemId == R.id.action_save) {
            StatHelper.trackClickWithPage("recommend_ptp_all_page_save", "recommend_ptp_all");
            saveRecommends();
        } else if (itemId == R.id.action_delete) {
            StatHelper.trackClickWithPage("recommend_ptp_all_page_delete", "recommend_ptp_all");
            showDeleteConfirm();
        }
    }

    private boolean isSelectionActive() {
        return selectionHelper != null && selectionHelper.isActionModeActive();
    }

    /**
     * The listener given with R.string.operation_delete calls startDelete, and the cancel-labelled
     * one is null, so it only closes the dialog.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.r(R.string.dialog_title_delete_pdf).f(R.string.dialog_content_delete_pdf_content).i(android.R.string.cancel, null).n(R.string.operation_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDelete();
            }
        });
        builder.a().show();
    }

    /**
     * The ids are taken from the adapter's checked items when the save is tapped; later selection
     * changes do not affect this task.
     */
    private void saveRecommends() {
        new PptToPdfTask(this, toIdList(adapter.getCheckedItems()), new PreviewAllOperationListener()).start();
    }

    @Override
    public void onRefresh() {
        recommendLoader.refresh();
    }

    /**
     * When the controller reports no more pages, the container is told so instead of starting a
     * request.
     */
    @Override
    public void onLoadMore() {
        if (recommendLoader.hasMore()) {
            recommendLoader.loadMore();
        } else {
            listContainer.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * The spinner is stopped and the loading view swapped for the list first, so the page leaves
     * the loading state even when the result is empty.
     */
    @Override
    public void onDataLoaded(SourceListing data) {    
        finishLoading(recommendLoader.getState());
        showRecommendList();

        // A null listing or an empty sources list shows the no-file view and leaves the adapter's
        // data as it was.
        if (data != null && data.sources.size() > 0) {
            listContainer.showListWithoutFile();
            adapter.setData(data.sources);
            adapter.notifyDataChanged();
        } else {
            listContainer.showNoFile();
        }
    }

    @Override
    public void onError(Throwable throwable) {
        Logger.e("get recommend list error:" + throwable);
        finishLoading(recommendLoader.getState());
    }

    /**
     * Only the two DONE states end a spinner; any other state leaves the container as it is.
     */
    private void finishLoading(RefreshState state) {
        if (RefreshState.START_REFRESH_DONE == state) {
            this.listContainer.finishRefresh();
        } else if (RefreshState.START_LOAD_MORE_DONE == state) {
            this.listContainer.finishLoadMore();
        }
    }

    /**
     * Ids follow the set's iteration order; an empty selection gives an empty list.
     */
    private List<String> toIdList(Set<SourceInfo> selectedItems) {
        List<String> result = new ArrayList<String>();
        for (SourceInfo item : selectedItems) {
            result.add(item.id);
        }
        return result;
    }

    /**
     * While a delete is pending, deleteTask is non-null, so a second confirm is ignored. The field
     * is cleared in DeleteRecommendListener.onResult or cancelDeleteTask.
     */
    private void startDelete() {
        if (deleteTask != null) {
            return;
        }
        deleteTask = new ListOperationTask(this, toIdList(adapter.getCheckedItems()));
        deleteTask.setCallback(new DeleteRecommendListener());
        deleteTask.execute();
    }

    private void cancelDeleteTask() {
        if (deleteTask != null) {
            deleteTask.cancelTask();
            deleteTask = null;
        }
    }

    /**
     * Each tracked operation is cancelled before the list is emptied, so no entry outlives the
     * activity.
     */
    private void cancelRunningTasks() {
        for (FileOperation task : runningTasks) {
            task.cancel();
        }
        runningTasks.clear();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.manual) {
            if (!NetworkGuard.checkNetworkAvailable(PreviewAllRecommendPDFActivity.this)) {
                return;
            }
            LocalPPTTOPDFActivity.launch(this);
            StatHelper.trackClickWithPage("recommend_ptp_all_page_manual", "recommend_ptp_all");
        } 
    }

    /**
     * Only PPT_TO_PDF_SAVE has a reaction: a toast and a reload of the list. Other types do
     * nothing.
     */
    private void onSaveSuccess(FileOperation.OperationType type) {
        switch (type) {
            case PPT_TO_PDF_SAVE: 
                Toast.makeText(PreviewAllRecommendPDFActivity.this, R.string.auto_save_to_file, Toast.LENGTH_SHORT).show();
                recommendLoader.refresh();
                break;
        }
    }

    private void onSaveError(FileOperation.OperationType type) {
        switch (type) {
            case PPT_TO_PDF_SAVE:
                Toast.makeText(PreviewAllRecommendPDFActivity.this, R.string.error_ptp_ai_recommend_pdf_save_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelRunningTasks();
        cancelDeleteTask();
    }

    /**
     * The list is reloaded each time the screen becomes visible, behind the loading view.
     * onDataLoaded swaps the loading view back to the list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        recommendLoader.refresh();
        showLoadingView();
    }

    /**
     * Stopping the loader here keeps its results from arriving while the screen is hidden, and the
     * list view is shown again so the loading view is not left up.
     */
    @Override
    protected void onStop() {
        super.onStop();
        recommendLoader.stopTask();
        showRecommendList();
    }

    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        recommendsLayout.setVisibility(View.GONE);
    }

    private void showRecommendList() {
        loadingLayout.setVisibility(View.GONE);
        recommendsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Drives the progress dialog for save operations and keeps runningTasks in step with each
     * operation's start and finish.
     */
    private class PreviewAllOperationListener implements FileOperation.OperationCallback {
        @Override
        public void onPending(FileOperation operate) {
            Logger.e("onOperationProgressUpdate: " + operate.getProgress());
            if (progressDialog.isShowing()) {
                progressDialog.R(operate.getProgress());
            }
        }

        @Override
        public void onStarted(FileOperation operate) {
            Logger.e("onOperationStart type:" + operate.getType());
            // tips is set only for PPT_TO_PDF_SAVE, so other types skip the dialog but are still
            // tracked in runningTasks.
            String tips = null;
            switch (operate.getType()) {
                case PPT_TO_PDF_SAVE:
                    tips = ResourceHelper.getString(getBaseContext(), R.string.saving_pdf);
                    break;
            }
            if (!TextUtils.isEmpty(tips)) {
                progressDialog.Q(tips);
                progressDialog.N(false);
                // Saving a PDF may be cancelled by the user
                progressDialog.setCancelable(operate.getType() == FileOperation.OperationType.PPT_TO_PDF_SAVE);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        operate.cancel();
                    }
                });
                progressDialog.T(0);
                progressDialog.show();
            }
            runningTasks.add(operate);
        }

        @Override
        public void onFinished(FileOperation operate) {
            Logger.e("onOperationFinish type:" + operate.getType());
            // Selection mode ends whatever the result, so the checked items are cleared after any
            // save attempt.
            if (isSelectionActive()) {
                selectionHelper.finishActionMode();
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Results with any code other than success, canceled or failed fall through with no
            // message; the operation is still removed below.
            if (operate.getResult().resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                Logger.i("operation success type:" + operate.getType());
                onSaveSuccess(operate.getType());
            } else if (operate.getResult().resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                Logger.i("operate is canceled");
            } else if (operate.getResult().resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                Logger.i("operation fail type:" + operate.getType() + " cause:" + operate.getResult().toString());
                onSaveError(operate.getType());
            }
            runningTasks.remove(operate);
        }
    }

    /**
     * deleteTask is cleared before the result is checked, so a new delete can start after either
     * outcome. Success shows a toast and reloads; an error is only logged.
     */
    public class DeleteRecommendListener implements ListOperationTask.Callback {

        @Override
        public void onResult(GenericAsyncTask<Void, Void, Void>.GenericAsyncTaskSlot result) {
            deleteTask = null;
            if (result instanceof ListOperationTask.SuccessResult) {
                Logger.e("delete recommend file Success.");
                Toast.makeText(PreviewAllRecommendPDFActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                onRefresh();
            } else if (result instanceof ListOperationTask.ErrorResult) {
                ListOperationTask.ErrorResult error = (ListOperationTask.ErrorResult) result;
                Logger.e("delete recommend file fail.", error.error);
            }
        }
    }
}
