/*
 * Downloads one cloud file to a local path or a content URI as part of TransferBaseTask's step
 * sequence. prepareFile picks the target path. isCached records the size change and checks by
 * SHA-1 whether the target, or an earlier cached copy, can be reused. doTransfer streams the file
 * while reporting progress, and onFinish deletes a partial file after a retryable failure in the
 * transfer step. filePath, set when doTransfer starts, links doTransfer to onFinish.
 */
package app.transfer4;

import android.content.ContentResolver;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import app.cloud.file.CloudFileInfo;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.TaskStatus;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.util.DigestUtils;
import app.util.MiDriveCache;
import app.util.FileUtils;
import app.util.TransferTaskMapper;
import download.task.FileDownloader;
import app.download.OutputFile;
import exception.FolderException;
import app.log.Logger;

public class DownloadTask extends TransferBaseTask<FileDownloadInfo> {
    /**
     * Decides how prepareFile reacts when no path can be resolved offline. True rethrows the
     * checker's exception, so NetworkTask waits for a network; false wraps it, so the task stops
     * with an error.
     */
    private final boolean failOnError;
    /**
     * A previously known local copy of the file, or null when there is none.
     */
    private final CloudFileInfo cacheInfo;
    private String filePath;

    public DownloadTask(NetworkTaskParams params, FileDownloadInfo fileDownloadInfo, CloudFileInfo cloudFileInfo,
                        boolean failOnError, long startOffset) {
        super(params, fileDownloadInfo, startOffset);
        this.cacheInfo = cloudFileInfo;
        this.failOnError = failOnError;
    }

    /**
     * Set by isCached, so it is null until CHECK_IN_CACHED has run.
     */
    private volatile TaskStatus.TaskStatusBuilder totalChange;

    @Override
    public TaskStatus.TaskStatusBuilder getTotalChange() {
        return totalChange;
    }

    @Override
    public boolean isCached(FileDownloadInfo downloadInfo) {
        CloudFileInfo.FileType taskType = TransferTaskMapper.getTaskType(downloadInfo);
        TaskStatus.TaskStatusBuilder change = new TaskStatus.TaskStatusBuilder(taskType);

        // With a cached copy the change is the size difference: 500 new bytes over 300 cached
        // gives 200. Without one it is the full size.
        if (cacheInfo != null) {
            change.changeType = 0;
            change.sizeChange = downloadInfo.getSize() - cacheInfo.size;
        } else {
            change.changeType = 1;
            change.sizeChange = downloadInfo.getSize();
        }
        totalChange = change;

        // First accepts a target that already holds content with the expected SHA-1; otherwise
        // tries to reuse the cached copy of the same fileId.
        if (!TextUtils.isEmpty(downloadInfo.filePath) &&
                isFileMatch(downloadInfo.filePath, downloadInfo.sha1)) {
            return true;
        } else if (cacheInfo != null &&
                !TextUtils.isEmpty(downloadInfo.filePath) &&
                TextUtils.equals(cacheInfo.fileId, downloadInfo.fileId) &&
                isFileMatch(cacheInfo.path, downloadInfo.sha1)) {

            // reuse the cached copy at the download path
            if (downloadInfo.filePath.startsWith(ContentResolver.SCHEME_CONTENT)){
                // For a content URI, the target entry is deleted and the task points at the cached
                // file path instead.
                getContext().getContentResolver().delete(Uri.parse(downloadInfo.filePath), null, null);
                downloadInfo.filePath = cacheInfo.path;
                return true;
            } else {
                File file = new File(downloadInfo.filePath);
                File cacheFile = new File(cacheInfo.path);
                if (TextUtils.equals(downloadInfo.filePath, cacheInfo.path)) {
                    return true;
                } else if (cacheFile.renameTo(file)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void prepareFile(FileDownloadInfo downloadInfo, NetworkChecker networkChecker) throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException {
        try {
            // Needs the network: the file's remote folder decides the local parent folder, and the
            // cache path is built from that folder and the file name.
            String parentPath = new File(FileApi.getDirPath(getContext(), networkChecker, downloadInfo.fileId).path).getParent();

            downloadInfo.filePath = MiDriveCache.getCachePath(getContext(),
                    getAccount(), TransferTaskMapper.getTaskType(downloadInfo), parentPath, downloadInfo.fileName);
        } catch (NetworkChecker.NetworkException ex) {
            Logger.error(ex);

            // Offline, a known cached path stands in for the target so the task can still go on.
            if (cacheInfo != null && TextUtils.isEmpty(downloadInfo.filePath)){
                downloadInfo.filePath = cacheInfo.path;
            }

            if (!TextUtils.isEmpty(downloadInfo.filePath)) {
                Logger.warn("downloadInfo filePath use cache path ");
            } else  if (failOnError) {
                // NetworkTask catches this exception type, waits for a network and then repeats
                // PREPARE, whereas the wrapped form ends the task.
                throw  new NetworkChecker.NetworkException();
            } else {
                throwAsNetworkException(ex);
            }
        } catch (FolderException ex) {
            Logger.error(ex);
            throwAsNetworkException(ex);
        } catch (InterruptedException e) {
            Logger.error(e);
            throwAsInterrupted(e);
        }

        Logger.info("download file name: " + downloadInfo.getName() + ", download path :" + downloadInfo.filePath);
    }

    @Override
    public void onPrepareTransfer(FileDownloadInfo downloadInfo) {
        Logger.info("download file name: " + downloadInfo.getName());
    }

    @Override
    protected void onTransferDone(FileDownloadInfo downloadInfo) {
    }

    @Override
    public void doTransfer(FileDownloadInfo downloadInfo, NetworkChecker networkChecker)
            throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException {
        // Recorded before downloading so onFinish knows what to delete if this step fails.
        filePath = downloadInfo.filePath;

        FileDownloader.ProgressCallback callback = new FileDownloader.ProgressCallback() {

            @Override
            public void onProgress(long position, long total) {
                DownloadTask.this.onProgress(position, total);
            }

        };

        OutputFile downloadFile = null;

        try {
            FileDownloader downloader = FileDownloader.create(downloadInfo);

            // Plain paths download straight into a File. Content URIs get a writable descriptor
            // plus a file in the cache folder that mirrors the URI's relative path, and both go to
            // the downloader.
            if (!downloadInfo.filePath.startsWith(ContentResolver.SCHEME_CONTENT)) {
                downloader.download(getContext(), networkChecker, callback, new File(downloadInfo.filePath), false);
            } else {
                String relativePath = MiDriveCache.getRelativePath(getContext(), Uri.parse(downloadInfo.filePath));
                File downloadPath = MiDriveCache.getCacheFile(getContext(), relativePath, downloadInfo.fileName);
                downloadFile = new OutputFile(getContext().getContentResolver().openFileDescriptor(Uri.parse(downloadInfo.filePath), "rw"),
                        downloadInfo.fileName, downloadPath);

                downloader.download(getContext(), networkChecker, callback, downloadFile, false);
            }
        } catch (InterruptedException ex) {
            Logger.error(ex);
            throwAsInterrupted(ex);
        } catch (FileDownloader.InitException | FileNotFoundException
                | FileDownloader.DownloadException ex) {
            Logger.error(ex);
            throwAsNetworkException(ex);
        } finally {
            // The descriptor is closed on every path out of the try, failures included.
            if (downloadFile != null) {
                try {
                    downloadFile.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }

    /**
     * Compares the SHA-1 of the content at path with the expected one. A content URI is read as a
     * stream; a plain path only counts if it is an existing regular file. Read failures count as
     * no match.
     */
    private boolean isFileMatch(String path, String sha1) {
        if (path.startsWith(ContentResolver.SCHEME_CONTENT)) {
            try {
                String sha1Remote = DigestUtils.sha1Stream(getContext().getContentResolver()
                        .openInputStream(Uri.parse(path)));
                return sha1.equals(sha1Remote);
            } catch (IOException e) {
                Logger.error(e);
                return false;
            }
        }

        try {
            File file = new File(path);
            if (!FileUtils.isPathMissing(file) && file.isFile()) {
                String sha1Remote = DigestUtils.sha1File(file);
                return sha1.equals(sha1Remote);
            }
            return false;
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
    }

        /**
         * Cleanup runs only when doTransfer was reached and the task stopped with a retryable
         * error during TRANSFER_FILE; success, interrupts and a cancel before run keep the file.
         */
        @Override
    protected void onFinish(boolean error) {
        final StopInfo stopInfo = getStopInfo();
        // remove the partly transferred file
        if (filePath != null && stopInfo != null &&
                        stopInfo.canRetry() && stopInfo.lastStep == TransferStep.TRANSFER_FILE) {
            Logger.info("finish but not success, file: " + filePath);

            if (filePath.startsWith(ContentResolver.SCHEME_CONTENT)){
                getContext().getContentResolver().delete(Uri.parse(filePath), null, null);
            } else {
                try {
                    FileUtils.deleteRecursively(new File(filePath));
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }
}
