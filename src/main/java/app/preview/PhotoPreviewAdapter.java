/*
 * Pages through FileItem images in a ViewPager, one page per list position, each backed by a
 * PreviewPageHolder stored as the page view's tag. instantiateItem builds a holder and starts
 * loading. A local item loads its file directly. Otherwise a background lookup for a cached
 * original chooses between that file, a silent download for GIFs, a local cover, or a thumbnail
 * request, with a thumbnail URL as a later fallback. Each attempt carries a numeric source code
 * that CoverLoadListener uses to pick the next step or a status button state. destroyItem and
 * clearAllHolders release holders, stopping downloads and lookups.
 */
package app.preview;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;
import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.ImagePreviewActivity;
import com.miui.newmidrive.ui.widget.CommonCircleProgressView;
import com.miui.newmidrive.ui.widget.PreviewStatusButton;

import java.util.List;

import miuix.androidbasewidget.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import app.category.BaseActivity;
import app.cloud.file.CloudFileInfo;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.TransferProgress;
import app.cloud.file.TransferTask;
import app.download.DataRequestResult;
import app.download.DownloadController;
import app.file.FileTypeUtils;
import app.filelist.FileItem;
import app.filelist2.PageError;
import app.log.Logger;
import network.NetworkMonitor;
import app.retry.NetworkChecker;
import app.stats.StatHelper;
import app.thumbnailupload.FileApi;
import app.util.FileUtils;
import app.util.ImageLoader;
import app.util.TaskUtils;
import image.ImageRequest;
import upload.model.CacheKey;

public class PhotoPreviewAdapter extends PagerAdapter {

    /**
     * Must be an ImagePreviewActivity at runtime, since isUiHidden casts it. It also supplies the
     * account for each page's DownloadController.
     */
    private final BaseActivity activity;
    /**
     * Set together with currentItem by setPrimaryItem, and read by getItemPosition to decide which
     * page survives a data change.
     */
    private View currentView;
    private List<FileItem> items;
    private FileItem currentItem;
    private final PreviewListener listener;
    /**
     * The last container passed to instantiateItem. clearAllHolders walks its children, so it
     * stays null until the first page is created.
     */
    private ViewGroup pageParent;
    /**
     * Created on the thread that builds the adapter, so posted loads run on that thread's looper.
     */
    private Handler handler = new Handler();

    public PhotoPreviewAdapter(BaseActivity activity, PreviewListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Matches by equals. The result is false when either the list or the item is null.
     */
    private boolean containsItem(FileItem item) {
        return items != null && item != null && items.contains(item);
    }

    /**
     * Status button states are drawn in their hidden style whenever the activity reports that UI
     * cannot be shown.
     */
    private boolean isUiHidden() {
        return !((ImagePreviewActivity) activity).canShowUi();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view returned by instantiateItem, whose tag holds its holder.
        // Releasing stops its download and lookup and drops its drawable.
        if (object != null) {
            View view = (View) object;
            container.removeView(view);
            ((PreviewPageHolder) view.getTag()).release();
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Only the page currently shown keeps its place, and only while its item is still in the
        // list. Every other page reports POSITION_NONE, so notifyDataSetChanged destroys it, and
        // pages still in the pager's range are instantiated and loaded again.
        return currentView == object && containsItem(currentItem) ? POSITION_UNCHANGED : POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pageParent = container;
        PreviewPageHolder holder = new PreviewPageHolder(
                LayoutInflater.from(activity).inflate(R.layout.item_preview_image, null), position);
        holder.startLoadImage();
        container.addView(holder.rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return holder.rootView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (View) object;
        // items.get(position) assumes position is within the current list.
        currentItem = items == null ? null : items.get(position);
    }

    public void clearAllHolders() {
        if (pageParent != null) {
            final int size = pageParent.getChildCount();
            // Each child is assumed to be a page made by instantiateItem that carries its holder
            // as tag. Released pages stay in the container.
            for (int i = 0; i < size; i++) {
                ((PreviewPageHolder) pageParent.getChildAt(i).getTag()).release();
            }
        } else {
            Logger.error("mViewParent is null");
        }
    }

    /**
     * Owns one page: its views, the item at its position, a cache key for the thumbnail request,
     * its own download controller and the background cache lookup.
     */
    private class PreviewPageHolder {
        public final View rootView;
        public final FileItem item;
        public final int position;

        private final CacheKey imageRequest;
        private String downloadKey;
        private DownloadController downloader;
        private ImageLoadTask loadTask;

        private PreviewStatusButton statusButton;
        private CommonCircleProgressView downloadProgress;
        private PhotoView photoView;
        private ProgressBar coverProgress;

        private PreviewPageHolder(View rootView, int position) {
            this.rootView = rootView;
            this.position = position;
            // Reads items at construction, so the list must already hold this position. The holder
            // later mutates this FileItem (setLocal, setFilePath) as cached files or downloads are
            // found.
            this.item = items.get(position);

            // The tag is how destroyItem and clearAllHolders find this holder from the page view.
            rootView.setTag(this);
            imageRequest = new CacheKey(item, 5);
            findViews();
            createDownloader();
        }

        private void bindStatusButton() {
            // Offers to open the original, showing the item size. A click starts a visible
            // download.
            statusButton.showOpenLarge(item.size, isUiHidden());
            statusButton.setContentClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatHelper.trackClickByKey("preview_original_image");
                    startDownload(true);
                }
            });
        }

        /**
         * visible controls whether progress UI is shown. The listener gets the same flag, so
         * progress callbacks only touch the UI for visible downloads.
         */
        private void startDownload(boolean visible) {
            FileDownloadInfo info = TaskUtils.toDownloadRecord(item, false, true);
            Logger.debug("startDownload: " + info);
            // Stored so that results for other tasks are ignored and so that cancelDownload knows
            // a download was started.
            downloadKey = info.getKey();
            downloader.setListener(new DownloadListener(visible));
            downloader.addTask(info);
            if (visible) {
                statusButton.showProgress(0, isUiHidden());
                // Closing hides the progress ring, pauses the task, detaches the listener and
                // restores the open-original button.
                statusButton.setCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadProgress.setVisibility(View.GONE);
                        cancelDownload();
                        bindStatusButton();
                    }
                });
                downloadProgress.setVisibility(View.VISIBLE);
            }
        }

        private void startLoadImage() {
            Logger.debug("startLoadImage");
            // Resets the page to its loading look, which also lets a retry from the failure button
            // start from a clean state.
            downloadProgress.setVisibility(View.GONE);
            coverProgress.setVisibility(View.VISIBLE);
            photoView.setBackgroundColor(activity.getResources().getColor(R.color.day_white_night_black));
            if (item.isLocal()) {
                // A local item with no path, or whose content is missing, goes straight to the
                // no-file status without calling the loader.
                if (TextUtils.isEmpty(item.getFilePath()) || FileUtils.isContentMissing(activity, item.getFilePath())) {
                    showStatus(1);
                } else {
                    postLoadUrl(item.getFilePath(), 1, FileTypeUtils.isGifFile(item.getTitle()));
                }
            } else {
                // Non-local items look up a cached original off the main thread, and
                // ImageLoadTask.onPostExecute picks what to load.
                loadTask = new ImageLoadTask();
                loadTask.execute();
            }
        }

        private void cancelDownload() {
            // release calls this for every page, so pages that never started a download only log
            // this error.
            if (!TextUtils.isEmpty(downloadKey)) {
                // Pausing keeps the task on the controller, and clearing the listener stops later
                // results from touching this page.
                downloader.pauseTask();
                downloader.setListener(null);
            } else {
                Logger.error("Download key is null");
            }
        }

        private void release() {
            Logger.debug("clearViewHolder");
            cancelDownload();
            if (loadTask != null) {
                // cancel(false) lets a running lookup finish, but onPostExecute is then not
                // called.
                loadTask.cancel(false);
            }
            // Drops the drawable so the released page no longer holds the image.
            photoView.setImageDrawable(null);
        }

        private void findViews() {
            photoView = rootView.findViewById(R.id.photoview);
            coverProgress = rootView.findViewById(R.id.cover_loading_progress);

            downloadProgress = rootView.findViewById(R.id.image_download_progress);
            statusButton = rootView.findViewById(R.id.preview_status_btn);
        }

        private void createDownloader() {
            downloader = new DownloadController(activity, activity.getAccount());
        }

        private void loadUrlCover(String url, int from, boolean isGif) {
            // GIFs go through the transformed-image loader and other files through the bitmap
            // loader. Both report to a CoverLoadListener tagged with the source code.
            if (isGif) {
                ImageLoader.loadTransformedImage(activity, photoView, url, new CoverLoadListener(from));
            } else {
                ImageLoader.loadBitmapImage(activity, photoView, url,
                        new CoverLoadListener(from));
            }
        }

        private void loadRequestCover(CacheKey imageRequest, int from, boolean isGif) {
            if (isGif) {
                ImageLoader.loadModelImage(activity, photoView, imageRequest,
                        new CoverLoadListener(from));
            } else {
                ImageLoader.loadBitmapModelImage(activity, photoView, imageRequest,
                        new CoverLoadListener(from));
            }
        }

        /**
         * Posting defers the load to a later turn of the handler's looper. A load started from
         * inside a loader callback therefore begins only after that callback returns.
         */
        private void postLoadUrl(final String url, final int from, final boolean isGif) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadUrlCover(url, from, isGif);
                }
            });
        }

        private void postLoadRequest(final CacheKey imageRequest, final int from, final boolean isGif) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadRequestCover(imageRequest, from, isGif);
                }
            });
        }

        /**
         * Status 1 shows no file, 2 shows no network, and 3 shows a failure whose click reruns
         * startLoadImage. Any other value only hides the spinner and changes the background.
         */
        private void showStatus(int status) {
            coverProgress.setVisibility(View.GONE);
            photoView.setBackgroundColor(activity.getResources().getColor(R.color.day_black_night_white_06));
            if (status == 1) {
                statusButton.setNoFile(isUiHidden());
            } else if (status == 3) {
                statusButton.setPreviewFailedAllowRetry(isUiHidden());
                statusButton.setContentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLoadImage();
                    }
                });
            } else if (status == 2) {
                statusButton.setNoNetWork(isUiHidden());
            }
        }

        /**
         * from records which source started the load: 1 is a local file, a downloaded original or
         * a local cover; 2 is a cached original; 3 is the CacheKey thumbnail request; 4 is the
         * thumbnail URL.
         */
        private class CoverLoadListener implements ImageRequest.RequestListener2 {
            private final int from;

            public CoverLoadListener(int from) {
                this.from = from;
            }

            @Override
            public boolean onLoadFailed(Exception e, boolean isFirstResource) {
                Logger.error("image cover load failed: from = " + from + ", errorInfo = " + e);
                // On failure, 2 retries as a thumbnail request (3). Case 3 tries the thumbnail URL
                // (4) only when the network check reports unavailable; otherwise it falls through
                // to case 1. Case 1 shows the retry status and case 4 shows no network. Example: a
                // broken cached file goes 2 then 3, and if that also fails while the network is
                // up, status 3.
                switch (from) {
                    case 4:
                        showStatus(2);
                        break;
                    case 2:
                        postLoadRequest(imageRequest, 3, false);
                        break;
                    case 3:
                        if (!NetworkMonitor.getInstance().isAvailable(NetworkChecker.create(activity))) {
                            postLoadUrl(FileApi.getThumbnailUrl(3, item.fileId), 4, false);
                            break;
                        }
                    // Reached directly and also by fall-through from case 3.
                    case 1:
                        showStatus(3);
                        break;
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, boolean isFirstResource) {
                Logger.debug("image cover load success: from = " + from);
                coverProgress.setVisibility(View.GONE);
                // A tap notifies the listener and shows the status button only when the UI is
                // visible and the item is not local. notifyDataSetChanged then rebuilds every page
                // except the current one (see getItemPosition).
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(photoView, position);
                        statusButton.setVisibility(isUiHidden() || item.isLocal() ? View.GONE : View.VISIBLE);
                        notifyDataSetChanged();
                    }
                });
                // A thumbnail from the request still offers the original, while one from the URL
                // fallback keeps the no-network button.
                if (from == 3) {
                    bindStatusButton();
                } else if (from == 4) {
                    statusButton.setNoNetWork(isUiHidden());
                }
                return false;
            }
        }

        private class ImageLoadTask extends AsyncTask<Void, Void, CloudFileInfo> {
            @Override
            protected CloudFileInfo doInBackground(Void... params) {
                // Runs on a background thread. It builds the same record that startDownload
                // builds, so the controller can find an earlier download of this item.
                FileDownloadInfo record = TaskUtils.toDownloadRecord(item, false, true);
                return downloader.findCachedFile(record);
            }

            @Override
            protected void onPostExecute(CloudFileInfo result) {
                super.onPostExecute(result);
                Logger.debug(result);
                // Order matters: a cached original comes first; then GIFs without one are
                // downloaded with no progress UI and shown when done; then a local cover; and only
                // then a thumbnail request.
                if (result != null && !TextUtils.isEmpty(result.path)) {
                    item.setLocal(true);
                    item.setFilePath(result.path);
                    postLoadUrl(item.getFilePath(), 2, FileTypeUtils.isGifFile(item.getTitle()));
                } else if (FileTypeUtils.isGifFile(item.getTitle())) {
                    startDownload(false);
                } else if (item.isCoverLocal()) {
                    loadUrlCover(item.getCoverUrl(), 1, false);
                } else {
                    loadRequestCover(imageRequest, 3, false);
                }
            }
        }

        /**
         * showOriginal is the visible flag of the startDownload call that created this listener.
         */
        private class DownloadListener implements listener.DownloadListener {
            private final boolean showOriginal;

            public DownloadListener(boolean showOriginal) {
                this.showOriginal = showOriginal;
            }

            @Override
            public void onDownloadResult(DataRequestResult result, final TransferTask info) {
                // Results apply only to the key of this page's latest download.
                if (info.getKey().equals(downloadKey)) {
                    if (result.resultCode == DataRequestResult.ResultCode.RESULT_CODE_SUCCESSED) {
                        item.setLocal(true);
                        item.setFilePath(info.getFilePath());
                        // A downloaded file loads with source 1, so a decode failure shows the
                        // retry status.
                        if (TextUtils.isEmpty(item.getFilePath()) || FileUtils.isContentMissing(activity, item.getFilePath())) {
                            showStatus(1);
                        } else {
                            postLoadUrl(item.getFilePath(), 1, FileTypeUtils.isGifFile(item.getTitle()));
                        }
                        downloadProgress.setVisibility(View.GONE);
                        statusButton.hide();
                        Logger.debug("image download success: " + item.getFilePath());
                    } else if (result.resultCode == DataRequestResult.ResultCode.RESULT_CODE_FAILED) {
                        // A network failure puts the open-original button back so it can be tried
                        // again. Other failures show the download-failed state.
                        if (result.failedReason == PageError.NETWORK_NOT_AVAILABLE) {
                            Toast.makeText(activity, R.string.exception_net_not_available, Toast.LENGTH_SHORT).show();
                            statusButton.showOpenLarge(item.size, isUiHidden());
                        } else {
                            Toast.makeText(activity, R.string.image_preview_download_failed, Toast.LENGTH_SHORT).show();
                            statusButton.setDownloadFailed(isUiHidden());
                        }
                        downloadProgress.setVisibility(View.GONE);
                        Logger.error("image download failed");
                    }
                }
            }

            @Override
            public void onDownloadProgress(String key, ProgressInfo info, TransferProgress progress) {
                if (showOriginal && key.equals(downloadKey)) {
                    // TaskUtils.calcProgress scales transferred over total against 100, and the
                    // result is truncated to an int before it drives both the ring and the button.
                    int progressValue = (int) TaskUtils.calcProgress(info.transferred, info.total, 100);
                    downloadProgress.setProgress(progressValue);
                    statusButton.showProgress(progressValue, isUiHidden());
                }
            }
        }
    }

    /**
     * Keeps the caller's list, not a copy, and does not notify, so changes to that list change
     * getCount.
     */
    public void setItems(List<FileItem> items) {
        this.items = items;
    }

    public interface PreviewListener {
        void onItemClick(View item, int position);
    }
}
