/*
 * Done-task cache for the PREVIEW and DOCUMENT types, backed by its own TaskBackupController
 * store, which the base class reaches through getDoneStore.
 */
package app.download;

import android.content.Context;

import app.backup.TaskBackupController;
import app.cloud.file.CloudFileInfo.FileType;
import app.cloud.file.TaskQueue;
import app.cloud.file.TransferTask;
import task.cache.BaseDoneTaskCache;

import java.util.HashMap;
import java.util.Map;

public class PreviewDataSource extends BaseDoneTaskCache {
    private TaskBackupController previewStore;

    public PreviewDataSource(Context context, FileType type) {
        super(type);
        previewStore = new TaskBackupController(context);
    }

    @Override
    public TaskBackupController getDoneStore() {
        return previewStore;
    }

    @Override
    public Map<FileType, TaskQueue<TransferTask>> createDoneCollectMap() {
        Map<FileType, TaskQueue<TransferTask>> collections = new HashMap<>();
        collections.put(FileType.PREVIEW, new TaskQueue(FileType.PREVIEW));
        collections.put(FileType.DOCUMENT, new TaskQueue(FileType.DOCUMENT));
        return collections;
    }

    public void prefetchCaches() {
        // Calls cancelTask on the store for both cached types, previews first and then documents.
        previewStore.cancelTask(FileType.PREVIEW);
        previewStore.cancelTask(FileType.DOCUMENT);
    }
}
