/*
 * Base type for file operations started by callers and reported through OperationCallback:
 * onStarted when work begins, onPending for each progress update, onFinished when it ends.
 * Subclasses supply the type, result, running state and cancel; progress and file items have
 * defaults.
 */
package app.convert;

import app.filelist2.LoadResult;

import java.util.Set;

/**
 * 文件一类的操作，如重命名、下载、删除等
 *
 */
public abstract class FileOperation<T> {

    /**
     * 操作类型
     */
    public enum OperationType {
        CREATE_PRIVACY_FOLDER,
        CREATE_FOLDER,
        DOWNLOAD,
        DELETE,
        MOVE,
        COPY,
        RENAME,
        DETAIL,
        PPT_TO_PDF_SAVE,
        JUMP,
    }

    public interface OperationCallback {

        void onStarted(FileOperation operation);

        void onPending(FileOperation operation);

        void onFinished(FileOperation operation);
    }

    public abstract OperationType getType();

    public abstract LoadResult getResult();

    /**
     * Default for operations that report no progress; only overriding subclasses return real
     * values.
     */
    public int getProgress() {
        return 0;
    }

    /**
     * Returns null unless a subclass overrides it.
     */
    public Set<T> getFileItems() {
        return null;
    }

    public abstract boolean isRunning();

    public abstract void cancel();
}
