/*
 * Downloads by handing its url array to UploadHelper.downloadFile. When a callback is given,
 * progress is throttled to at most one report per two seconds, except the final one, and any
 * ApiException is rewrapped as DownloadException.
 */
package download.task;

import android.content.Context;
import android.os.SystemClock;

import app.thumbnailupload.UploadHelper;

import app.retry.NetworkChecker;

import app.util.error.ApiException;

public class UrlFileDownloader extends FileDownloader {
    private final String[] urls;

    public UrlFileDownloader(String[] urls) {
        this.urls = urls;
    }

    @Override
    public <T> void download(Context context, NetworkChecker networkChecker, final ProgressCallback progressCallback, T extra, boolean encrypted)
            throws NetworkChecker.NetworkException, DownloadException {

        // Stays null when no callback is given and is then passed to downloadFile as is.
        UploadHelper.ProgressListener progressListener = null;
        if (progressCallback != null) {
            final long PROGRESS_INTERVAL = 2000; // 2 seconds

            progressListener = new UploadHelper.ProgressListener() {
                // Starting below -PROGRESS_INTERVAL lets the first report through even near boot:
                // at 0 ms, 0 - (-2001) = 2001 > 2000.
                private long lastCallbackTime = -PROGRESS_INTERVAL - 1;

                @Override
                public void onProgress(long part, long total) {
                    long current = SystemClock.elapsedRealtime();
                    // part >= total forces the completion report through regardless of timing. min
                    // clamps an overshoot, so part 1050 of total 1000 is reported as 1000.
                    if (current - lastCallbackTime > PROGRESS_INTERVAL || part >= total) {
                        progressCallback.onProgress(Math.min(part, total), total);
                        lastCallbackTime = SystemClock.elapsedRealtime();
                    }
                }
            };
        }
        try {
            UploadHelper.downloadFile(networkChecker, progressListener, extra, urls, encrypted, false);
        } catch (ApiException e) {
            throw new DownloadException(e);
        }
    }

}
