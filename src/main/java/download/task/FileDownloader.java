/*
 * Defines the download contract plus a factory. create wraps the fileId of a non-null
 * FileDownloadInfo as the single entry of a UrlFileDownloader's url array, and throws
 * InitException for null. Callers then call download, which reports progress through
 * ProgressCallback and wraps download failures in DownloadException.
 */
package download.task;

import android.content.Context;

import app.cloud.file.FileDownloadInfo;

import app.retry.NetworkChecker;

public abstract class FileDownloader {

    public abstract <T> void download(Context context, NetworkChecker networkChecker, ProgressCallback progressCallback, T extra, boolean encrypted)
            throws NetworkChecker.NetworkException, DownloadException, InterruptedException;

    public static class InitException extends Exception {
        public InitException(String message) {
            super(message);
        }
    }

    public static class DownloadException extends Exception {
        public DownloadException(Throwable cause) {
            super(cause);
        }
    }

    public interface ProgressCallback {
        void onProgress(long part, long total);
    }

    /**
     * Only the fileId is taken from downloadInfo, so the downloader always holds exactly one url.
     */
    public static FileDownloader create(FileDownloadInfo downloadInfo) throws InitException {
        FileDownloader downloader = null;
        if (downloadInfo != null) {
            downloader = new UrlFileDownloader(new String[]{downloadInfo.fileId});
        } else {
            throw new InitException("create file downloader failed");
        }
        return downloader;
    }

}
