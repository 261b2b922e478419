/*
 * Shows a cloud video by downloading it and handing the local copy to LocalFilePreviewActivity; an
 * item that is already local is forwarded straight away. For cloud items it loads a cover image
 * while a DownloadController fetches the file, asking the user first on a metered network. The
 * shared downloadListener ignores callbacks whose key differs from downloadKey, drives the
 * circular progress view, and on success opens the local preview and may start a background
 * thumbnail upload. Once openedLocally is set, the next onPause or onResume finishes this
 * activity. onCreate must run initViews before initFromIntent, because the intent path posts to
 * videoContainer and sets the action bar title.
 */
package com.miui.newmidrive.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.CommonCircleProgressView;

import app.category.BaseActivity;
import app.download.DataRequestResult;
import app.download.DataRequestResult.ResultCode;
import app.download.DownloadController;
import app.thumbnailupload.FileApi;
import app.thumbnailupload.ThumbnailUploadController;
import app.filelist.FileItem;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.retry.NetworkChecker;
import app.stats.StatHelper;
import app.transfer3.FileTransferClient;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.MeteredNetworkDialogs;
import app.util.Preconditions;
import app.util.TaskUtils;
import app.glide2.ThumbnailGenerator;
import app.util.DigestUtils;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.TransferProgress;
import app.cloud.file.TransferTask;
import upload.model.CacheKey;
import upload.model.ThumbnailEntry;
import cloud.selvarel.E2EEManager;
import image.ImageRequest;
import listener.DownloadListener;
import app.log.Logger;

import java.io.File;

import miuix.androidbasewidget.widget.ProgressBar;
import miuix.appcompat.app.a_2;

import org.json.JSONObject;

/**
 * 云端视频预览页面
 */

public class VideoPreviewActivity extends BaseActivity {
    private a_2 actionBar;

    private FrameLayout videoContainer;
    private ImageView coverView;
    private ProgressBar coverLoadingProgress;

    /**
     * Created in startDownload in the same call that sets downloadKey, so onDestroy tests
     * downloadKey before using it.
     */
    private DownloadController previewTaskController;
    /**
     * Key of the current download record; listener callbacks carrying any other key are ignored.
     */
    private String downloadKey;
    private CommonCircleProgressView loadingView;
    private TextView downloadFailedView;

    /**
     * Kept only so onDestroy can cancel it.
     */
    private ThumbnailUploadTask thumbnailTask;

    private FileItem fileItem;

    /**
     * Set by CoverLoadListener; startThumbnailUpload uploads thumbnails only while this is false.
     */
    private boolean coverLoaded;

    /**
     * Set whenever LocalFilePreviewActivity has been started; together with paused it makes
     * onPause and onResume close this activity.
     */
    private boolean openedLocally;
    private boolean paused;

    /**
     * Guards finish calls from dialogs, download callbacks and the delayed onPause runnable, which
     * can fire after the activity is already finishing or destroyed.
     */
    private void finishIfAlive() {
        if (!isDestroyed() && !isFinishing()) {
            finish();
        }
    }

    /**
     * Picks one of three paths: local item (forward it or finish), item without a fileId (finish),
     * or cloud item (cover plus download); every early branch returns so no download starts.
     */
    private void initFromIntent() {
        Intent intent = getIntent();

        // The "item" and "from" extras are written by launch.
        fileItem = (FileItem) intent.getSerializableExtra("item");

        String entry = intent.getStringExtra("from");
        isNotRecent(entry);

        Logger.info(fileItem);
        // Fails fast when the item extra is missing, since everything below dereferences fileItem.
        Preconditions.checkNotNull(fileItem, "intent param fileItem is null");

        // Relies on actionBar, which initViews sets before this method runs.
        updateTitle();

        if (fileItem.isLocal()) {
            // A local item counts as nonexistent if its path is empty or its content is missing.
            if (TextUtils.isEmpty(fileItem.getFilePath()) ||
                    FileUtils.isContentMissing(this, fileItem.getFilePath())) {
                Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
                finish();
            } else {
                // The flag makes this activity close itself once it is paused behind the local
                // preview.
                LocalFilePreviewActivity.start(this, fileItem, false, getAccount());
                openedLocally = true;
            }
            return;
        } else if (fileItem.fileId == null) {
            Toast.makeText(this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The second argument is only passed through to CoverLoadListener, which uses it in log
        // lines.
        loadCover(new CacheKey(fileItem, 5), 1);

        confirmThenDownload();
    }

    /**
     * Returns true for any entry other than "recent", including null, because equals is called on
     * the literal.
     */
    private boolean isNotRecent(String entry) {
        return !"recent".equals(entry);
    }

    /**
     * The cover spinner starts visible and the failure label hidden; CoverLoadListener and
     * onDownloadFailed change them later.
     */
    private void initViews() {
        actionBar = this.getAppCompatActionBar();

        coverLoadingProgress = (ProgressBar) findViewById(R.id.cover_loading_progress);
        coverLoadingProgress.setVisibility(View.VISIBLE);

        videoContainer = (FrameLayout) findViewById(R.id.video_container);

        coverView = (ImageView) findViewById(R.id.video_cover);

        loadingView = (CommonCircleProgressView) findViewById(R.id.video_loading);

        downloadFailedView = (TextView) findViewById(R.id.download_failed);
        downloadFailedView.setVisibility(View.GONE);
    }

    /**
     * Posting to videoContainer runs the image request on the UI thread after the view is
     * attached, not inside onCreate.
     */
    private void loadCover(final CacheKey cacheId, final int from) {
        videoContainer.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadBitmapModelImage(
                        VideoPreviewActivity.this,
                        coverView,
                        cacheId,
                        new CoverLoadListener(from));
            }
        });
    }

    /**
     * Records whether the cover loaded in coverLoaded; the from value only appears in logs.
     */
    private class CoverLoadListener implements ImageRequest.RequestListener2 {
        private final int from;

        CoverLoadListener(int from) {
            this.from = from;
        }

        @Override
        public boolean onLoadFailed(Exception errorInfo, boolean isFirstResource) {
            Logger.warn("image cover load failed: from = " + from + ", errorInfo = " + errorInfo);
            // On failure the cover image is hidden and the container shows a plain tinted
            // background instead.
            videoContainer.setBackgroundColor(getResources().getColor(R.color.day_black_night_white_06));
            coverView.setVisibility(View.GONE);
            coverLoadingProgress.setVisibility(View.GONE);

            coverLoaded = false;
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, boolean isFirstResource) {
            Logger.info("image cover load success: from = " + from);
            coverLoadingProgress.setVisibility(View.GONE);

            coverLoaded = true;

            return false;
        }
    }

    private void updateTitle() {
        if (actionBar != null) {
            actionBar.B(fileItem.getTitle());
        }
    }

    /**
     * Builds a download record from fileItem and submits it to a new DownloadController; called by
     * confirmThenDownload and again by the retry click in onDownloadFailed, each call replacing
     * downloadKey and the controller.
     */
    private void startDownload() {
        FileDownloadInfo downloadInfo = TaskUtils.toDownloadRecord(fileItem, false, true);
        Logger.info("startDownload: " + downloadInfo);

        // downloadKey is set before addTask so the earliest callback from this task already
        // matches it.
        downloadKey = downloadInfo.getKey();
        previewTaskController = new DownloadController(this, getAccount());
        previewTaskController.setListener(downloadListener);

        previewTaskController.setListener(downloadListener);
        previewTaskController.addTask(downloadInfo);
    }

    /**
     * On a metered network the user must confirm first: the first listener finishes the activity,
     * the second starts the download.
     */
    private void confirmThenDownload() {
        if (MeteredNetworkDialogs.isMeteredConfirmNeeded(this)) {
            MeteredNetworkDialogs.showPlayDialog(
                    this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishIfAlive();
                        }
                    },
                    new DialogInterface.OnClickListener() {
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
     * 启动该Activity
     */
    public static void start(Context context, FileItem fileItem) {
        // Launches with entry "common"; isNotRecent only distinguishes "recent".
        launch(context, fileItem, "common");
    }

    /**
     * Both context and fileItem must be non-null; the FileItem travels as a Serializable extra.
     */
    private static void launch(Context context, FileItem fileItem, String entry) {
        Preconditions.checkNotNull(context, "activity is null");
        Preconditions.checkNotNull(fileItem, "fileItem is null");

        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("item", fileItem);
        intent.putExtra("from", entry);
        context.startActivity(intent);
    }

    /**
     * Result codes other than success and failure are ignored.
     */
    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadResult(DataRequestResult result, TransferTask task) {
            if (task.getKey().equals(downloadKey)) {
                if (result.resultCode == ResultCode.RESULT_CODE_SUCCESSED) {
                    onDownloadSuccess(task);
                } else if (result.resultCode == ResultCode.RESULT_CODE_FAILED) {
                    onDownloadFailed(result);
                }
            }
        }

        @Override
        public void onDownloadProgress(String key, ProgressInfo progressInfo, TransferProgress progress) {
            if (key.equals(downloadKey)) {
                // Converts transferred and total into an int for the circular view, passing 100 as
                // the scale to calcProgress.
                loadingView.setProgress((int)TaskUtils.calcProgress(progressInfo.transferred, progressInfo.total, 100));
            }
        }

        // Storing the downloaded path in fileItem lets LocalFilePreviewActivity open the local
        // copy.
        private void onDownloadSuccess(TransferTask task) {
            Logger.info("video download success: " + task.getFilePath());

            fileItem.setFilePath(task.getFilePath());
            LocalFilePreviewActivity.start(VideoPreviewActivity.this, fileItem, false, getAccount());
            openedLocally = true;

            // The thumbnail upload reads the downloaded file, so it can only start after a
            // successful download.
            VideoPreviewActivity.this.startThumbnailUpload(task);
        }

        // Only the generic failure branch installs a retry click; network unavailable just
        // disables the label, and a missing file also closes the activity.
        private void onDownloadFailed(DataRequestResult result) {
            Logger.info("video download failed");

            downloadFailedView.setVisibility(View.VISIBLE);

            LoadResult.FailureReason errorCode = result.failedReason;
            if (errorCode == PageError.NETWORK_NOT_AVAILABLE) {
                Toast.makeText(VideoPreviewActivity.this, R.string.exception_net_not_available, Toast.LENGTH_LONG).show();
                downloadFailedView.setText(R.string.exception_net_not_available);
                downloadFailedView.setEnabled(false);
            } else if (errorCode == PageError.FILE_NO_EXIST) {
                Toast.makeText(VideoPreviewActivity.this, R.string.exception_file_no_exist, Toast.LENGTH_LONG).show();
                downloadFailedView.setText(R.string.exception_file_no_exist);
                downloadFailedView.setEnabled(false);

                finishIfAlive();
            } else {
                downloadFailedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadFailedView.setVisibility(View.GONE);
                        startDownload();
                    }
                });
            }
        }
    };

    /**
     * Uploads only when no cover could be loaded and end-to-end encryption is on; the thread pool
     * executor keeps it from queuing behind other AsyncTasks on the default serial executor.
     */
    private void startThumbnailUpload(TransferTask task) {
        if (!coverLoaded && E2EEManager.getInstance().isE2eeEnabled()) {
            thumbnailTask = new ThumbnailUploadTask(this, task);
            thumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A static nested class holding the application context, so the running task keeps no
     * reference to the activity.
     */
    private static class ThumbnailUploadTask extends AsyncTask<Void, Void, Void> {
        private final Context context;
        private final TransferTask task;

        ThumbnailUploadTask(Context context, TransferTask task) {
            this.context = context.getApplicationContext();
            this.task = task;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The SHA-1 of the whole downloaded file is computed once and sent with both
                // uploads.
                String sha1 = DigestUtils.sha1File(new File(task.getFilePath()));
                // largeSize and smallSize from this status decide which thumbnails are generated;
                // a null size skips that upload.
                ThumbnailEntry existEntity = FileApi.getThumbnailStatusInfo(NetworkChecker.create(context), task.getFileId());
                JSONObject encryptJson = FileApi.getFileEncryptInfo(NetworkChecker.create(context), task.getFileId());
                ThumbnailUploadController controller = new ThumbnailUploadController(context, task.getFileId(), NetworkChecker.create(context), false, existEntity);

                // The large thumbnail is generated and uploaded with 1080 as the size argument,
                // the small one below with 270.
                if (existEntity.largeSize != null) {
                    Logger.info("upload large thumbnail");

                    FileTransferClient.uploadFile(
                            ThumbnailGenerator.generateThumbnail(context, task.getFilePath(), 1080,
                                    false, task.getFileId(), existEntity.largeSize), controller, 1080, sha1, encryptJson);

                    StatHelper.trackThumbnailStatus(existEntity.largeStatus, false, 1080);
                }

                if (existEntity.smallSize != null) {
                    Logger.info("upload small thumbnail");

                    FileTransferClient.uploadFile(
                            ThumbnailGenerator.generateThumbnail(context, task.getFilePath(), 270,
                                    false, task.getFileId(), existEntity.smallSize), controller, 270, sha1, encryptJson);

                    StatHelper.trackThumbnailStatus(existEntity.smallStatus, false, 270);
                }

                Logger.info("upload video thumbnail success");
            } catch (Exception e) {
                Logger.warn("upload video thumbnail failed", e);
            }

            return null;
        }

    }

    @Override
    public void finish() {
        // Disabling the transition here applies to every finish path, including the delayed ones.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_video);

        initViews();
        initFromIntent();

        StatHelper.trackPageView("video_preview");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An empty downloadKey means startDownload never ran, for example for a local item or a
        // declined metered dialog; otherwise the download is paused and the listener detached so
        // later callbacks stop touching this activity's views.
        if (!TextUtils.isEmpty(downloadKey)) {
            previewTaskController.pauseTask();
            previewTaskController.setListener(null);
            Logger.info("destroy PreviewTaskController");
        } else {
            Logger.warn("Download key is null");
        }

        if (thumbnailTask != null) {
            // cancel(false) does not interrupt an upload that is already running.
            thumbnailTask.cancel(false);
            thumbnailTask = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("onPause");
        paused = true;

        // Once the local preview is open this activity is paused behind it, so it is closed 500 ms
        // later.
        if (openedLocally) {
            final VideoPreviewActivity activity = this;
            // onPause runs on the UI thread, so the new Handler posts to the main looper.
            new Handler().postDelayed(() -> activity.finishIfAlive(), 500L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.info("onResume");

        // Reaching onResume after a pause with the local preview opened means the user has come
        // back from it, so this activity exits instead of showing again.
        if (openedLocally) {
            if (paused && !isFinishing()) {
                Logger.info("exit preview");
                finishIfAlive();
            }
        }
    }
}
