package listener;

import app.cloud.file.ProgressInfo;
import app.cloud.file.TransferProgress;
import app.cloud.file.TransferTask;
import app.download.DataRequestResult;

/**
 * Told by DownloadController, on the main thread, of a download's progress and its result.
 */
public interface DownloadListener {
    void onDownloadResult(DataRequestResult result, TransferTask task);

    void onDownloadProgress(String key, ProgressInfo progressInfo, TransferProgress progress);
}
