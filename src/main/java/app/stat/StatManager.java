/*
 * Process-wide singleton that routes download and network statistics to registered callbacks. Each
 * report method copies its callback field into a local and calls it only when it is non-null;
 * otherwise the report is dropped. init sets the network callback once and must run on the main
 * thread.
 */
package app.stat;

import android.os.Looper;

public class StatManager {

    private boolean initialized = false;

    private boolean enabled = false;

    private StatCallback callback;

    private NetStatCallback netCallback;

    private StatManager() {
    }

    public static StatManager getInstance() {
        return SingletonHolder.get();
    }


    public void reportDownloadFailed(DownloadFileFailedStatParam downloadFileFailedStatParam) {
        final StatCallback callback = this.callback;
        if (callback != null) {
            callback.onDownloadFailed(downloadFileFailedStatParam);
        }
    }

    public void reportDownloadStat(DownloadCompletedStatParam downloadCompletedStatParam) {
        final StatCallback callback = this.callback;
        if (callback != null) {
            callback.onDownloadCompleted(downloadCompletedStatParam);
        }
    }

    public void reportNetFailure(NetFailureStatParam statParam) {
        final NetStatCallback callback = this.netCallback;
        if (callback != null) {
            callback.onNetFailure(statParam);
        }
    }

    public void reportNetSuccess(NetSuccessStatParam statParam) {
        final NetStatCallback callback = this.netCallback;
        if (callback != null) {
            callback.onNetSuccess(statParam);
        }
    }

    public void init(NetStatCallback callback) {
        // Compares the main looper's thread with the caller's thread and throws
        // IllegalStateException on any other thread.
        if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException("init() must be invoked in main thread");
        }
        // Only the first call stores the callback; later calls are ignored, even with a different
        // callback.
        if (!initialized) {
            this.netCallback = callback;
            this.initialized = true;
        }
    }

    public boolean shouldReportStat(String url, String stat) {
        // Returns false when no StatCallback is set; otherwise returns the callback's answer.
        return callback != null && callback.shouldReport(url, stat);
    }

    /**
     * The holder class creates the instance on the first getInstance call, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final StatManager INSTANCE = new StatManager();

        static StatManager get() {
            return SingletonHolder.INSTANCE;
        }
    }
}
