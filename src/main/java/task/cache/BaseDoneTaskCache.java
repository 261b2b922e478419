/*
 * Keeps completed transfer tasks in one queue per file type and mirrors each queue's status to a
 * backing store. onTaskDone looks up the queue for the task's type and seeds its status from the
 * store if one is saved. It then appends the task, applies the status builder, and writes the new
 * status back with scheduleTask followed by dispatchTask. Subclasses supply both the map and the
 * store.
 */
package task.cache;

import java.util.Map;

import app.backup.TaskBackupController;
import app.cloud.file.CloudFileInfo;
import app.cloud.file.TaskQueue;
import app.cloud.file.TaskStatus;
import app.cloud.file.TransferTask;
import app.util.TransferTaskMapper;
import app.log.Logger;

/**
 * 按文件类型缓存已完成的任务。
 */
public abstract class BaseDoneTaskCache {
    private final String cacheName = "BaseDoneTaskCache";
    //用来存储当前数据类型：文件类型(图片、音频等)
    private CloudFileInfo.FileType cacheFileType;
    // 按文件类型存放已完成任务的集合
    private Map<CloudFileInfo.FileType, TaskQueue<TransferTask>> doneCollectMap;

    /** 构造函数 */
    public BaseDoneTaskCache(CloudFileInfo.FileType fileType) {
        this.cacheFileType = fileType;
        // createDoneCollectMap runs from this constructor, before any subclass field initializers,
        // so subclasses must not rely on their own fields inside it.
        initDoneMap();
    }

    private void recordDoneTask(TransferTask task, TaskStatus status) {
        TaskBackupController doneStore = getDoneStore();
        doneStore.scheduleTask(TransferTaskMapper.getTaskType(task), task, status);
        doneStore.dispatchTask(TransferTaskMapper.getTaskType(task));
    }

    private void requireCollection(TaskQueue<TransferTask> fileInfoDoneCollection, CloudFileInfo.FileType cacheFileType) {
        if (fileInfoDoneCollection == null) {
            // The message names the cache's own file type, not the type of the task being stored.
            throw new IllegalStateException("DoneFileInfoCollection is null. CacheFileType:" + cacheFileType);
        }
    }

    private void initDoneMap() {
        Logger.info(cacheName, "initDoneCollectMap");
        doneCollectMap = createDoneCollectMap();
    }

    /**
     * 存入FileInfo到Done Map中
     */
    public void onTaskDone(TransferTask task, TaskStatus.TaskStatusBuilder statusBuilder) {
        final CloudFileInfo.FileType fileType = TransferTaskMapper.getTaskType(task);
        TaskQueue<TransferTask> DoneCollection = doneCollectMap.get(fileType);
        // A task whose type has no queue in the map fails here, before the store is touched.
        requireCollection(DoneCollection, cacheFileType);

        //get current TaskStatus
        TaskStatus oldStatus = getDoneStore().queryTask(fileType);
        if (oldStatus != null) {
            DoneCollection.setStatus(oldStatus);
        }

        DoneCollection.add(task);

        DoneCollection.updateStatus(statusBuilder);
        TaskStatus taskStatus = DoneCollection.getStatus();
        //record to store
        recordDoneTask(task, taskStatus);
    }

    public TaskQueue<TransferTask> getDoneCollection(CloudFileInfo.FileType type) {
        return doneCollectMap.get(type);
    }

    /**
     * 由子類去指定存儲的类型
     */
    public abstract Map<CloudFileInfo.FileType, TaskQueue<TransferTask>> createDoneCollectMap();

    /**
     * 由子類去指定存储的对象
     */
    public abstract TaskBackupController getDoneStore();
}
