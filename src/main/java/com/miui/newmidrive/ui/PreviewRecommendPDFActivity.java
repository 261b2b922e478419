/*
 * A preview screen for one recommended conversion, opened through launch with an id and a name
 * passed as intent extras. onCreate reads the extras and then starts a SingleItemTask, which shows
 * a loading view until RecommendLoadListener fills the image list. The save button runs a
 * PptToPdfTask for that single id, tracked in runningTasks with a progress dialog. On success,
 * this screen opens the resulting PDF in DocumentPreviewActivity and closes itself. Pending load
 * and save work is cancelled in onDestroy.
 */
package com.miui.newmidrive.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.newmidrive.R;

import app.preview.ImageRecommendAdapter;

import app.filelist.ConnectException;

import app.filelist2.LoadResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import miuix.appcompat.app.ProgressDialog;
import miuix.recyclerview.widget.RecyclerView;

import app.convert.FileOperation;
import app.convert.PptToPdfTask;

import app.util.NetworkGuard;
import app.util.ResourceHelper;
import app.util.UploadPrefs;

import app.category.BaseActivity;

import app.task.SingleItemTask;

import app.retry.NetworkChecker;

import app.log.Logger;

import app.stats.StatHelper;

import app.transfer4.GenericAsyncTask;

import app.cloud.file.ImageRecord;

public class PreviewRecommendPDFActivity extends BaseActivity implements View.OnClickListener {
    private String recommendId;
    private String recommendName;

    private LinearLayout imagesLayout;
    private TextView manualButton;
    private TextView savePdfButton;
    private LinearLayout functionBar;
    private RecyclerView recyclerView;
    private ImageRecommendAdapter previewAdapter;

    private ProgressDialog progressDialog;
    private SingleItemTask loadTask;

    private LinearLayout loadingLayout;
    private List<FileOperation> runningTasks = new ArrayList<FileOperation>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_recommend);
        setupActionBar();

        // Views must exist before the extras are read and the load starts, because startLoadTask
        // switches the loading and image layouts.
        this.initViews();
        initRecyclerView();
        // recommendId has to be read before startLoadTask, which passes it to SingleItemTask.
        readIntentExtras();
        startLoadTask();
        StatHelper.trackPageView("preview_recommend_ptp");
    }

    private void setupActionBar() {
        androidx.appcompat.app.ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.preview);
        }
    }

    private void initViews() {
        imagesLayout = (LinearLayout) findViewById(R.id.images_layout);

        functionBar = (LinearLayout) findViewById(R.id.function_bar);
        manualButton = (TextView) functionBar.findViewById(R.id.manual);
        manualButton.setOnClickListener(this);
        manualButton.setVisibility(UploadPrefs.isManualUploadEnabled(this) ? View.VISIBLE:View.GONE);
        savePdfButton = (TextView) functionBar.findViewById(R.id.save_pdf);
        savePdfButton.setOnClickListener(this);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        progressDialog = new ProgressDialog(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        recommendId = intent.getStringExtra("recommend_id");
        recommendName = intent.getStringExtra("recommend_name");
    }

    /**
     * The extra keys must match those read in readIntentExtras; a missing extra leaves the field
     * null.
     */
    public static void launch(Context context, String recommendId, String recommendName) {
        Intent intent = new Intent(context, PreviewRecommendPDFActivity.class);
        intent.putExtra("recommend_id", recommendId);
        intent.putExtra("recommend_name", recommendName);
        context.startActivity(intent);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        previewAdapter = new ImageRecommendAdapter(this);
        recyclerView.setAdapter(previewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void setActionBarTitle(String title) {
        androidx.appcompat.app.ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * cancelLoadTask shows the content view, so showLoadingView has to come after it for the
     * loading view to stay up. Any earlier load is cancelled before the new one replaces it.
     */
    private void startLoadTask() {
        cancelLoadTask();
        showLoadingView();
        loadTask = new SingleItemTask(this, recommendId);
        loadTask.setCallback(new RecommendLoadListener());
        loadTask.execute();
    }

    /**
     * The content view is shown even when no task was pending, so calling this never leaves the
     * loading view up.
     */
    private void cancelLoadTask() {
        if (loadTask != null) {
            loadTask.cancelTask();
            loadTask = null;
        }
        showContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLoadTask();
        cancelRunningTasks();
    }

    /**
     * Only the home button is counted. Every item, home included, still goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            StatHelper.trackClickWithPage("recommend_ptp_preview_page_back", "preview_recommend_ptp");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The save covers just this screen's recommendation, sent as a one-element id list.
     */
    private void saveRecommend() {
        if (!NetworkGuard.checkNetworkAvailable(this)) {
            return;
        }
        new PptToPdfTask(this, Collections.singletonList(recommendId), new PreviewOperationListener()).start();
    }

    /**
     * On a save, the function bar is hidden and the title set to the name before the PDF preview
     * opens. finish() then closes this screen after the next one has been started.
     */
    private void onSaveSuccess(FileOperation operate) {
        switch (operate.getType()) {
            case PPT_TO_PDF_SAVE:
                Toast.makeText(PreviewRecommendPDFActivity.this, R.string.auto_save_to_file, Toast.LENGTH_SHORT).show();
                functionBar.setVisibility(View.GONE);
                setActionBarTitle(recommendName);
                openPreview(operate);
                finish();
                break;
        }
    }

    private void onSaveError(FileOperation.OperationType type) {
        switch (type) {
            case PPT_TO_PDF_SAVE:
                Toast.makeText(PreviewRecommendPDFActivity.this, R.string.error_ptp_ai_recommend_pdf_save_fail, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The PDF opens only when the operation's result is a PptToPdfTask.SuccessResult, using its
     * pdfId and recommendName. Other result types open nothing.
     */
    private void openPreview(FileOperation operate) {
        if (operate.getResult() instanceof PptToPdfTask.SuccessResult) {
            PptToPdfTask.SuccessResult result = (PptToPdfTask.SuccessResult) operate.getResult();

            DocumentPreviewActivity.startFromCommonActivity(this, new ConnectException(null), result.pdfId, result.recommendName);
        }
    }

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
            StatHelper.trackClickWithPage("recommend_ptp_preview_page_manual", "preview_recommend_ptp");
            openLocalConverter();
        } else if (id == R.id.save_pdf) {
            StatHelper.trackClickWithPage("recommend_ptp_preview_page_save", "preview_recommend_ptp");
            saveRecommend();
        } 
    }

    private void openLocalConverter() {
        if (!NetworkGuard.checkNetworkAvailable(this)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, LocalPPTTOPDFActivity.class);
        startActivity(intent);
    }

    /**
     * Every load error is logged, but only a NetworkChecker.NetworkException shows a toast to the
     * user.
     */
    private void onLoadError(Throwable throwable) {
        Logger.e("Fail:" + throwable);
        if (throwable instanceof NetworkChecker.NetworkException) {
            Toast.makeText(this, R.string.exception_net_not_available, Toast.LENGTH_LONG).show();
        }
    }

    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        imagesLayout.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingLayout.setVisibility(View.GONE);
        imagesLayout.setVisibility(View.VISIBLE);       
    }

    /**
     * The content view is shown before the result is checked, so the loading view is removed on
     * success and on error alike.
     */
    public class RecommendLoadListener implements SingleItemTask.Callback {

        @Override
        public void onResult(GenericAsyncTask<Void, Void, Void>.GenericAsyncTaskSlot result) {
            showContent();

            if (result instanceof SingleItemTask.SuccessResult) {
                SingleItemTask.SuccessResult successResult = (SingleItemTask.SuccessResult) result;
                // The records go to the adapter through toPreviewItems as a new list, and the
                // adapter is then told its data changed.
                List<ImageRecord> items = successResult.result.records;
                List<ImageRecord> previewItems = toPreviewItems(items);

                previewAdapter.setData(previewItems);
                previewAdapter.notifyDataChanged();
            } else if (result instanceof SingleItemTask.ErrorResult) {
                SingleItemTask.ErrorResult error = (SingleItemTask.ErrorResult) result;
                onLoadError(error.error);
            }

        }
    }

    /**
     * Lists the entries in the same order, in a new list. An empty list gives an empty result.
     */
    public List<ImageRecord> toPreviewItems(List<ImageRecord> items) {
        List<ImageRecord> result = new ArrayList<ImageRecord>();
        for (ImageRecord imageItem : items) {
            result.add(imageItem);
        }
        return result;
    }

    /**
     * Same progress handling as the list screen's save listener, except that it does not end a
     * selection mode, and on success it hands the whole operation on so openPreview can read its
     * result.
     */
    public class PreviewOperationListener implements FileOperation.OperationCallback {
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
            // Only PPT_TO_PDF_SAVE sets tips. For other types no dialog is shown, but the
            // operation is still tracked.
            String tips = null;
            switch (operate.getType()) {
                case PPT_TO_PDF_SAVE:
                    tips = ResourceHelper.getString(PreviewRecommendPDFActivity.this, R.string.saving_pdf);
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
                progressDialog.P(100);
                progressDialog.show();
                progressDialog.R(0);
            }
            runningTasks.add(operate);
        }

        @Override
        public void onFinished(FileOperation operate) {
            Logger.e("onOperationFinish type:" + operate.getType());
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Codes other than success, canceled and failed produce no message, but the operation
            // is still removed from runningTasks.
            if (operate.getResult().resultCode == LoadResult.ResultCode.RESULT_CODE_SUCCESSED) {
                Logger.i("operation success type:" + operate.getType());
                onSaveSuccess(operate);
            } else if (operate.getResult().resultCode == LoadResult.ResultCode.RESULT_CODE_CANCELED) {
                Logger.i("operate is canceled");
            } else if (operate.getResult().resultCode == LoadResult.ResultCode.RESULT_CODE_FAILED) {
                Logger.i("operation fail type:" + operate.getType() + " cause:" + operate.getResult().toString());
                onSaveError(operate.getType());
            }
            runningTasks.remove(operate);
        }
    }

}
