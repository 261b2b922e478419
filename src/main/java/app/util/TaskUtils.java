/*
 * Static helpers for transfer tasks: progress scaling, null-tolerant cancel and done checks over
 * BaseTask collections, and record builders from FileItems. toSessionJobs turns stored
 * SessionJobInfo entries into FileTask rows. It overlays live ProgressInfo from SessionStore for
 * the given task type, and toSessionStatus derives each row's state from the job status plus that
 * live data.
 */
package app.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import app.cloud.SessionStore;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.FileUploadInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.SessionJobInfo;
import app.cloud.file.SessionJobInfo.JobStatus;
import app.cloud.file.TransferTask;
import app.file.FileTypeUtils;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.FileTask;
import app.log.Logger;
import app.transfer4.BaseTask;

public class TaskUtils {

    /**
     * Example: current 250, total 1000, max 100 gives 25.0. Total 0 gives 0, and current 1200
     * clamps to 100. The ratio is taken in double before the cast to float.
     */
    public static float calcProgress(long current, long total, int max) {
        if (total == 0) {
            Logger.info("File size is 0.");
            return 0f;
        }
        if (current >= total) {
            Logger.info("File size: " + total + " progress:" + current);
            return max;
        }
        return (float) (((double) current / total) * max);
    }

    public static void cancelQuietly(BaseTask task) {
        if (task == null) {
            return;
        }
        task.cancel();
    }

    /**
     * A null element throws NullPointerException when reached, and tasks earlier in the iteration
     * have already been cancelled by then.
     */
    public static void cancelAll(Collection<? extends BaseTask> collection) {
        for (BaseTask task : collection) {
            Objects.requireNonNull(task, "task == null");
            cancelQuietly(task);
        }
    }

    public static FileDownloadInfo toDownloadRecord(FileItem item, boolean isBackground,
                                                  boolean isLocal) {
        // The record is stamped with the current time; its third and last arguments are null.
        return new FileDownloadInfo(item.fileId, item.getTitle(),
                null, item.sha1, isBackground, isLocal, item.size,
                System.currentTimeMillis(), item.getCoverUrl(), null);
    }

    public static List<FileTask> toSessionJobs(FileTask.TaskType type,
                                               List<SessionJobInfo> sessionJobInfoList) {
        final List<FileTask> result = new ArrayList<>();
        // Live progress for this task type, keyed by transfer key; the map may be null or empty.
        final Map<String, ProgressInfo> map = SessionStore.get(type).getTaskMap();
        // This stays false for a null or empty map and becomes true only when every live entry is
        // waiting for network.
        boolean isAllWaiting = false;
        if (map != null && !map.isEmpty()) {
            isAllWaiting = true;
            for (ProgressInfo progressInfo : map.values()) {
                if (!progressInfo.waitingNetwork) {
                    isAllWaiting = false;
                    break;
                }
            }
        }
        for (SessionJobInfo sessionJobInfo : sessionJobInfoList) {
            final TransferTask transferInfo = sessionJobInfo.transferInfo;
            final ProgressInfo progressInfo = map == null ? null : map.get(transferInfo.getKey());
            long progress = sessionJobInfo.progress;
            // Only ONGOING jobs with a live entry show the live transferred count; for example, a
            // paused job keeps its stored progress.
            if (sessionJobInfo.status == SessionJobInfo.JobStatus.ONGOING && progressInfo != null) {
                progress = progressInfo.transferred;
            }
            // The FileException is derived solely from the name's extension.
            FileException error = FileTypeUtils.fromExtension(
                    FileTypeUtils.getFileExtension(transferInfo.getName()));
            final FileTask task = new FileTask(type,
                    error,
                    toSessionStatus(sessionJobInfo.status, progressInfo, isAllWaiting),
                    transferInfo.getName(),
                    transferInfo.getFileId(),
                    transferInfo.getFilePath(),
                    transferInfo.getSha1(),
                    transferInfo.getKey(),
                    transferInfo.getSize(),
                    progress,
                    transferInfo.getTime(),
                    transferInfo.getErrInfo(),
                    transferInfo.getCoverUrl());
            result.add(task);
        }
        return result;
    }

    /**
     * A null set yields an empty list, and the output order follows the set's iteration order.
     */
    public static List<TransferTask> toUploadFiles(Set<FileItem> items, String albumId) {
        final List<TransferTask> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (FileItem item : items) {
            final FileUploadInfo task = new FileUploadInfo(item.getTitle(),
                    item.getFilePath(),
                    albumId,
                    null,
                    System.currentTimeMillis(),
                    item.size,
                    false,
                    null,
                    null,
                    item.fileId);
            result.add(task);
        }
        return result;
    }

    /**
     * ONGOING with a live entry gives WAITING_NETWORK or RUNNING from that entry. ONGOING without
     * one gives WAITING_NETWORK when networkOff is set, and WAITING otherwise. PAUSE, FAIL and
     * SUCCESS map directly, and any other status throws IllegalStateException.
     */
    private static FileTask.TaskState toSessionStatus(JobStatus status,
                                                      ProgressInfo progressInfo,
                                                      boolean networkOff) {
        if (status == JobStatus.ONGOING) {
            if (progressInfo != null) {
                if (progressInfo.waitingNetwork) {
                    return FileTask.TaskState.WAITING_NETWORK;
                }
                return FileTask.TaskState.RUNNING;
            } else if (networkOff) {
                return FileTask.TaskState.WAITING_NETWORK;
            } else {
                return FileTask.TaskState.WAITING;
            }
        } else if (status == JobStatus.PAUSE) {
            return FileTask.TaskState.PAUSE;
        } else if (status == JobStatus.FAIL) {
            return FileTask.TaskState.FAIL;
        } else if (status == JobStatus.SUCCESS) {
            return FileTask.TaskState.DONE;
        }
        throw new IllegalStateException("Error session job info status:" + status);
    }

    public static boolean isTaskDone(BaseTask task) {
        // A null task counts as done.
        if (task == null) {
            return true;
        }
        return BaseTask.TaskState.STATE_DONE.equals(task.getState());
    }

    /**
     * An empty collection gives true, a null element throws NullPointerException, and the scan
     * stops at the first task not done.
     */
    public static boolean allTasksDone(Collection<? extends BaseTask> tasks) {
        for (BaseTask task : tasks) {
            Objects.requireNonNull(task, "task == null");
            if (!isTaskDone(task)) {
                return false;
            }
        }
        return true;
    }

    public static void detachListeners(Collection<? extends BaseTask> tasks) {
        for (BaseTask task : tasks) {
            // Clears each task's listener by setting it to null.
            task.setListener(null);
        }
    }
}
