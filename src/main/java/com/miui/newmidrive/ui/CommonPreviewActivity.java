/*
 * Previews a cloud or local file, downloading it first when needed. openFileItem reads the
 * FileItem extra and picks one of three paths. A local file goes straight to
 * LocalFilePreviewActivity. A remote file of one of five type classes, under 100 MiB, with the
 * region flag set and E2EE off, goes to the web DocumentPreviewActivity. Anything else is
 * downloaded through a DownloadController, whose listener updates the progress views and opens the
 * local preview on success. The paused and previewShown flags close this screen once the user
 * returns from a preview it launched.
 */
package com.miui.newmidrive.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.newmidrive.R;

import app.cloud.file.FileDownloadInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.TransferProgress;
import app.cloud.file.TransferTask;
import app.category.BaseActivity;
import app.stats.TrackTips;
import cloud.selvarel.E2EEManager;
import app.download.DataRequestResult;
import app.download.DownloadController;
import listener.DownloadListener;
import app.filebrowser.FileIconResolver;
import app.filelist.CancelException;
import app.filelist.ConnectException;
import app.filelist.FileItem;
import app.filelist.ProtocolException;
import app.filelist.RetryException;
import app.filelist.SslException;
import app.filelist2.PageError;
import app.stats.StatHelper;
import app.util.TaskUtils;
import app.util.FileUtils;
import app.util.FormatUtils;
import app.util.MeteredNetworkDialogs;
import app.util.Preconditions;
import app.log.Logger;

import miuix.androidbasewidget.widget.ProgressBar;

public class CommonPreviewActivity extends BaseActivity {
    /**
     * Set in onPause and never cleared, so it marks that the activity has left the foreground at
     * least once.
     */
    private boolean paused;
    /**
     * Set once a preview activity has been launched; together with paused, it triggers the close
     * in onResume.
     */
    private boolean previewShown;
    private ImageView fileIconView;
    private TextView fileTitleView;
    private TextView fileSizeView;
    private ProgressBar progressBar;
    private TextView downloadSpeedView;
    private TextView cancelDownloadView;
    private DownloadController downloadController;
    /**
     * Key of the only task this screen tracks. It is assigned in startDownload and used to filter
     * listener callbacks.
     */
    private String downloadKey;
    private FileItem fileItem;

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadResult(DataRequestResult result, TransferTask task) {
            // Callbacks whose task key differs from downloadKey are ignored. Result codes other
            // than success and failure change nothing here.
            if (task.getKey().equals(downloadKey)) {
                if (result.resultCode == DataRequestResult.ResultCode.RESULT_CODE_SUCCESSED) {
                    onDownloadSucceeded(task);
                } else if (result.resultCode == DataRequestResult.ResultCode.RESULT_CODE_FAILED) {
                    onDownloadFailed(result);
                }
            }
        }

        @Override
        public void onDownloadProgress(String key, ProgressInfo progress, TransferProgress speed) {
            if (key.equals(downloadKey)) {
                // Progress is scaled with 100 as the maximum and cast to int for the bar.
                progressBar.setProgress((int) TaskUtils.calcProgress(progress.transferred, progress.total, 100));
                String speedText =
                    String.format(getString(R.string.current_speed_content),
                        FormatUtils.formatSpeed(CommonPreviewActivity.this, speed.speed));
                downloadSpeedView.setText(speedText);
            }
        }

        private void onDownloadFailed(DataRequestResult result) {
            Logger.debug("file download failed");
            // With no network, the screen stays open and the status text is disabled. A missing
            // file closes the screen. Any other failure turns the cancel text into a retry button
            // that calls startDownload again.
            if (result.failedReason == PageError.NETWORK_NOT_AVAILABLE) {
                Toast.makeText(CommonPreviewActivity.this, R.string.exception_net_not_available,
                        Toast.LENGTH_LONG).show();
                cancelDownloadView.setText(R.string.exception_net_not_available);
                cancelDownloadView.setEnabled(false);
            } else if (result.failedReason == PageError.FILE_NO_EXIST) {
                Toast.makeText(CommonPreviewActivity.this, R.string.exception_file_no_exist,
                        Toast.LENGTH_LONG).show();
                cancelDownloadView.setText(R.string.exception_file_no_exist);
                cancelDownloadView.setEnabled(false);
                finishIfAlive();
            } else {
                cancelDownloadView.setText(R.string.document_preview_download_failed);
                cancelDownloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDownload();
                    }
                });
            }
        }

        private void onDownloadSucceeded(TransferTask task) {
            Logger.debug("file download success: " + task.getFilePath());
            // The downloaded path is stored on the item so the local preview opens the file just
            // fetched.
            fileItem.setFilePath(task.getFilePath());
            LocalFilePreviewActivity.start(CommonPreviewActivity.this, fileItem, false, getAccount());
            previewShown = true;
        }
    };

    private void finishIfAlive() {
        // finish is skipped when the activity is already finishing or destroyed, so dialog or
        // listener callbacks that arrive late do nothing.
        if (!isDestroyed() && !isFinishing()) {
            finish();
        }
    }

    private void openFileItem() {
        Intent intent = getIntent();
        fileItem = (FileItem) intent.getSerializableExtra("item");
        intent.getStringExtra("from");
        // A missing item extra is rejected here, before any view reads from fileItem.
        Preconditions.checkNotNull(this.fileItem, "intent param fileItem is null");

        androidx.appcompat.app.ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setTitle(this.fileItem.getTitle());
        } else {
            Logger.error("actionbar is null");
        }
        fileIconView.setImageResource(FileIconResolver.getIconForFolder(this.fileItem));
        fileTitleView.setText(this.fileItem.getTitle());
        fileSizeView.setText(getString(R.string.document_file_size, FormatUtils.formatStorageSize(this,
                fileItem.size)));
        // A local item with an empty path, or with content that FileUtils reports missing, shows a
        // toast and closes without setting previewShown.
        if (this.fileItem.isLocal()) {
            if (TextUtils.isEmpty((fileItem).getFilePath())
                    || FileUtils.isContentMissing(this, fileItem.getFilePath())) {
                Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            LocalFilePreviewActivity.start(this, fileItem, false, getAccount());
        } else if ((fileItem.type instanceof RetryException || fileItem.type instanceof CancelException
                || fileItem.type instanceof ConnectException || fileItem.type instanceof SslException
                || fileItem.type instanceof ProtocolException) && fileItem.size < 104857600L
                && TrackTips.isChinaRegion
                && !E2EEManager.getInstance().isE2eeEnabled()) {
            // The web preview is used only when all of these hold: the type is one of the five
            // listed classes, size is below 104857600 bytes (100 MiB), TrackTips.isChinaRegion is
            // true and E2EE is off. A 120 MiB file of such a type therefore falls through to
            // download.
            DocumentPreviewActivity.startFromCommonActivity(this, fileItem.type, fileItem.fileId,
                fileItem.getTitle());
        } else {
            // The return skips setting previewShown below; on the download path it is set only in
            // onDownloadSucceeded.
            downloadWithSizeConfirm();
            return;
        }
        previewShown = true;
    }

    private void initViews() {
        fileIconView = (ImageView) findViewById(R.id.file_icon);
        fileTitleView = (TextView) findViewById(R.id.file_title);
        fileSizeView = (TextView) findViewById(R.id.file_size);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        downloadSpeedView = (TextView) findViewById(R.id.download_bit);
        cancelDownloadView = (TextView) findViewById(R.id.cancel_download);
    }

    public static void startPreview(Context context, FileItem fileItem) {
        launchPreview(context, fileItem, "common");
    }

    private static void launchPreview(Context activity, FileItem fileItem, String from) {
        Preconditions.checkNotNull(activity, "activity is null");
        Preconditions.checkNotNull(fileItem, "fileItem is null");
        Intent intent = new Intent(activity, CommonPreviewActivity.class);
        intent.putExtra("item", fileItem);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    private void startDownload() {
        // An item without a file id cannot be downloaded, so the screen shows the missing-file
        // toast and closes.
        if (fileItem.fileId == null) {
            Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        FileDownloadInfo record = TaskUtils.toDownloadRecord(fileItem, false, true);
        Logger.debug("startDownload: " + record);
        // The key is stored before the task is added, so callbacks for this task pass the key
        // filter in the listener.
        downloadKey = record.getKey();
        downloadController = new DownloadController(this, getAccount());
        downloadController.setListener(downloadListener);
        // The listener is attached before addTask, so callbacks raised when the task starts reach
        // it.
        downloadController.addTask(record);
        cancelDownloadView.setText(R.string.document_preview_cancel_text);
        // While the download runs, the button only closes the screen; onDestroy then pauses the
        // task.
        cancelDownloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("cancel download");
                finishIfAlive();
            }
        });
    }

    private void downloadWithSizeConfirm() {
        // Confirmation is asked only when MeteredNetworkDialogs says it is needed and the file is
        // over 50 MiB. A 40 MiB file, or any file when no confirmation is needed, starts
        // downloading at once.
        if (MeteredNetworkDialogs.isMeteredConfirmNeeded(this)
            && fileItem.size > 50 * 1024 * 1024L) {
            // The first listener closes the screen; the second starts the download.
            MeteredNetworkDialogs.showLoadDialog(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishIfAlive();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            });
        } else {
            startDownload();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 right after finish removes the exit transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_document);
        initViews();
        openFileItem();
        // fileItem is set by openFileItem even on paths that call finish, because the null check
        // there comes before any finish.
        StatHelper.trackDocumentPreview(fileItem.type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // downloadKey is assigned only in startDownload, just before downloadController is
        // created, so a non-empty key means there is a controller to pause. Clearing the listener
        // stops callbacks into the destroyed views.
        if(!TextUtils.isEmpty(downloadKey)) {
            downloadController.pauseTask();
            downloadController.setListener(null);
            Logger.debug("destroy PreviewTaskController");
        } else {
            Logger.error("Download key is null");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("onPause");
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("onResume");
        // The first onResume after onCreate sees paused false and keeps the screen. Once a
        // launched preview returns, onPause has already set paused, so the screen closes.
        if (previewShown && paused && !isFinishing()) {
            Logger.debug("exit preview");
            finishIfAlive();
        }
    }
}
