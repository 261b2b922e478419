/*
 * Runs one download at a time and reports its state and progress to a listener on the main thread.
 * addTask and pauseTask post their work to a private worker thread, which looks up a cached copy
 * of the file and hands a DownloadTask to a single-thread executor. The task's callbacks go
 * through the inner TaskListener, which samples this app's received bytes for a speed figure and
 * turns task states into DataRequestResult values. currentTask is the shared slot: it is filled
 * when a task starts and cleared once that task reaches STATE_DONE, and only then can the next
 * addTask start.
 */
package app.download;

import android.accounts.Account;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import app.backup.TaskBackupController;
import app.cloud.file.CloudFileInfo;
import app.cloud.file.CloudFileInfo.FileType;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.TransferProgress;
import app.cloud.file.TransferTask;
import app.error.ErrorResult;
import app.filelist2.LoadResult.FailureReason;
import app.filelist2.PageError;
import app.log.Logger;
import listener.DownloadListener;
import app.retry.NetworkChecker;
import app.retry.NetworkChecker.NetworkException;
import app.transfer4.BaseTask;
import app.transfer4.DownloadTask;
import app.transfer4.NetworkTask.NetworkTaskParams;
import app.transfer4.StopInfos;
import app.transfer4.TransferBaseTask;
import app.util.TransferTaskMapper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadController {
    private final Handler workHandler;
    private final NetworkTaskParams requestFactory;
    private final Handler mainHandler;
    private final PreviewDataSource cacheManager;
    private DownloadTask currentTask;
    private DownloadListener listener;
    private TransferProgress trafficInfo;
    private final Executor executor;

    public DownloadController(Context context, Account account) {
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        workHandler = new Handler(thread.getLooper());
        requestFactory = new NetworkTaskParams(context.getApplicationContext(), account, workHandler, NetworkChecker.create(context.getApplicationContext()));
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
        cacheManager = new PreviewDataSource(context, FileType.PREVIEW);
        initTrafficInfo();
    }

    // Received bytes per second since the last sample.
    private void updateTrafficSpeed() {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // The equality check prevents division by zero when two updates fall in the same
        // millisecond; the byte delta times 1000, divided by the elapsed milliseconds, gives bytes
        // per second. For example, 500000 new bytes over 250 ms gives 2000000.
        if (elapsedRealtime != this.trafficInfo.sampleTime) {
            long uidRxBytes = TrafficStats.getUidRxBytes(this.trafficInfo.uid);
            TransferProgress transferProgress = this.trafficInfo;
            transferProgress.speed = ((uidRxBytes - transferProgress.sampleBytes) * 1000) / (elapsedRealtime - this.trafficInfo.sampleTime);
            this.trafficInfo.updateSample(uidRxBytes, elapsedRealtime);
            Logger.info("calculatedSpeed speed:" + this.trafficInfo.speed);
        }
    }

    /**
     * Only three causes map to a reason: a network failure, and ErrorResult codes 11002 and 10015.
     * Anything else returns null, which becomes a failed result with no reason.
     */
    private FailureReason mapFailureReason(BaseTask.StopInfo stopInfo) {
        Throwable cause = StopInfos.getStopCause(stopInfo);
        if (cause instanceof NetworkException) {
            return PageError.NETWORK_NOT_AVAILABLE;
        }
        if (cause instanceof ErrorResult) {
            int code = ((ErrorResult) cause).code;
            if (code == 11002) {
                return PageError.FILE_NO_EXIST;
            }
            if (code == 10015) {
                return PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
            }
        }
        return null;
    }

    private void initTrafficInfo() {
        Logger.info("initTrafficSpeedInfo");
        TransferProgress transferProgress = new TransferProgress();
        this.trafficInfo = transferProgress;
        transferProgress.sampleTime = SystemClock.elapsedRealtime();
        // This sets the baseline that the first updateTrafficSpeed call measures against, taken
        // once at construction.
        this.trafficInfo.sampleBytes = TrafficStats.getUidRxBytes(this.trafficInfo.uid);
    }

    private void notifyTaskState(final DownloadTask task) {
        DataRequestResult result;
        Logger.info("getCacheFileTypeByInfo: key:" + task.getFileInfo().getKey() + " state:" + task.getState());
        final TransferTask file = task.getFileInfo();
        // Only a successful finish updates the cache through onTaskDone. A failed finish maps its
        // stop cause, and every state other than running or done is reported as waiting.
        if (task.getState() == BaseTask.TaskState.STATE_DONE) {
            if (task.isSucceeded()) {
                result = DataRequestResult.success();
                cacheManager.onTaskDone(file, task.requireTotalChange());
            } else {
                result = DataRequestResult.failed(mapFailureReason(task.getStopInfo()));
            }
        } else if (task.getState() == BaseTask.TaskState.STATE_RUNNING) {
            result = DataRequestResult.running();
        } else {
            result = DataRequestResult.waiting();
        }

        DataRequestResult finalResult = result;
        // The listener field is read on the main thread when the Runnable runs, so whichever
        // listener is set at that moment is the one called.
        mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (DownloadController.this.listener != null) {
                        DownloadController.this.listener.onDownloadResult(finalResult, file);
                    }
                }
            });
    }

    public void addTask(final TransferTask file) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                CloudFileInfo cachedInfo = findCachedFile(file);
                // While a task occupies the slot, a new file is dropped rather than queued.
                if (currentTask == null) {
                    Logger.info("addTask file name:" + file.getName() + ", cachedFileInfo: " + cachedInfo);
                    // The cast requires the TransferTask to be a FileDownloadInfo; any other type
                    // throws ClassCastException on the worker thread.
                    currentTask = new DownloadTask(requestFactory, (FileDownloadInfo) file, cachedInfo, false, 0);

                    // Two separate TaskListener instances handle the state and transfer callbacks,
                    // and both act on the same controller fields.
                    currentTask.setListener(new TaskListener());
                    currentTask.setTransferListener(new TaskListener());
                    executor.execute(currentTask);
                }
            }
        });
    }

    public CloudFileInfo findCachedFile(TransferTask file) {
        Logger.info("checkFileIfInCached key:" + file.getKey());
        // The lookup goes in this order: the in-memory done collection for the file's type, then
        // the done store for that type, then, for a preview only, the store's finished downloads.
        // It returns null when none match.
        FileType type = TransferTaskMapper.getTaskType(file);
        TransferTask cachedFile = cacheManager.getDoneCollection(type).findByKey(file.getKey());
        if (cachedFile != null) {
            return TransferTaskMapper.createRecord(type, cachedFile);
        }

        TaskBackupController store = cacheManager.getDoneStore();
        CloudFileInfo backupFile = store.findTask(type, file.getKey());
        if (backupFile != null) {
            return backupFile;
        }

        // A preview may also be served from a finished download.
        if (type == FileType.PREVIEW) {
            return store.findTask(FileType.DOWNLOAD, file.getKey());
        }
        // backupFile is null here, so a miss on a non-preview type returns null.
        return backupFile;
    }

    public void pauseTask() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                if (currentTask != null) {
                    // Because the work handler runs posted work in order, a pause posted right
                    // after addTask sees the task that addTask created.
                    currentTask.cancel();
                }
            }
        });
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Receives both task-state and transfer callbacks and forwards progress and state to the main
     * thread.
     */
    public class TaskListener implements BaseTask.TaskListener, TransferBaseTask.TransferListener {
        private void notifyProgress(final String key, final ProgressInfo progress) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onDownloadProgress(key, progress, trafficInfo);
                    }
                }
            });
        }

        @Override
        public void onTransferUpdated(TransferTask file) {
            if (currentTask != null) {
                ProgressInfo progress = currentTask.getProgress();
                // Each progress update also resamples the speed, so the speed reflects the time
                // between successive progress updates.
                updateTrafficSpeed();
                notifyProgress(file.getKey(), progress);
            }
        }

        @Override
        public void onStepChanged(BaseTask task) {
        }

        @Override
        public void onStateChanged(BaseTask task) {
            Logger.info("Task state:" + task.getState());
            notifyTaskState((DownloadTask) task);
            // The slot is cleared only for the task it holds, and the listeners are detached
            // before it is cleared, which makes room for the next addTask.
            if (task.getState() == BaseTask.TaskState.STATE_DONE && task == currentTask) {
                currentTask.setListener(null);
                currentTask.setTransferListener(null);
                currentTask = null;
            }
        }
    }

}
