/*
 * Records one upload or download transfer with its direction, state, optional failure category,
 * local path, hash, key, sizes, callback info and tag. Every field is final except
 * transferredBytes. getTime and setTime read and write that field for the Downloadable contract,
 * so setTime replaces the value given to the constructor. getKey exposes the key field.
 */
package app.filelist;

import app.cloud.file.Downloadable;
import app.cloud.file.ErrorInfo;

public class FileTask implements Downloadable {
    public final TaskType type;
    public final FileCategory failure;
    public final TaskState state;
    public final String localPath;
    public long transferredBytes;
    public final String fileName;
    public final String fileHash;
    public final String key;
    public final long totalBytes;
    public final long createTime;
    public final String tag;
    public final ErrorInfo callbackInfo;
    public final String meta;

    /**
     * Lifecycle values for a task; because state is final, a task keeps the one it was built with.
     */
    public static enum TaskState {
        WAITING,
        WAITING_NETWORK,
        RUNNING,
        PAUSE,
        FAIL,
        DONE;
    }

    /**
     * Transfer direction, fixed for each task.
     */
    public static enum TaskType {
        UPLOAD,
        DOWNLOAD;
    }

    public FileTask(TaskType type, FileCategory failure, TaskState state,
                    String localPath, String fileHash,
                    String fileName, String meta, String key,
                    long totalBytes, long createTime, long transferredBytes,
                    ErrorInfo callbackInfo, String tag) {
        this.type = type;
        this.failure = failure;
        this.state = state;
        this.localPath = localPath;
        this.transferredBytes = transferredBytes;
        this.fileName = fileName;
        this.fileHash = fileHash;
        this.key = key;
        this.totalBytes = totalBytes;
        this.createTime = createTime;
        this.tag = tag;
        this.callbackInfo = callbackInfo;
        this.meta = meta;
    }

    /**
     * transferredBytes holds the task's time, which orders the done list.
     */
    @Override
    public long getTime() {
        return this.transferredBytes;
    }

    @Override
    public void setTime(long newTime) {
        this.transferredBytes = newTime;
    }

    /**
     * Downloadable's key comes straight from the constructor's key argument, not from fileHash or
     * localPath.
     */
    @Override
    public String getKey() {
        return this.key;
    }
}
