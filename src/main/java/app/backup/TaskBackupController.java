/*
 * Thin facade over the AccountSyncGuard singleton that keys backup work by file type. Every method
 * forwards straight to that singleton, so task records and statuses live there and no instance of
 * this class holds task state. Scheduling first turns a TransferTask into a CloudFileInfo record,
 * which can later be looked up by type and uid, refreshed, cleared or deleted.
 */
package app.backup;

import android.content.Context;

import app.cloud.file.CloudFileInfo;
import app.cloud.file.TaskStatus;
import app.cloud.file.TransferTask;
import app.util.TransferTaskMapper;
import transfer.store.AccountSyncGuard;

/**
 * 用于控制备份任务
 */
public class TaskBackupController {
    
    private final String tag = "TaskBackupController";

    public TaskBackupController(Context context) {

    }
    
    /**
     * 取消备份
     */
    public void cancelTask(CloudFileInfo.FileType fileType) {
        // Deletes every stored entry of this type in the guard's store, not a single task.
        AccountSyncGuard.getInstance().deleteByType(fileType);
    }

    /**
     * 获取指定任务的状态信息
     */
    public TaskStatus queryTask(CloudFileInfo.FileType fileType) {
        return AccountSyncGuard.getInstance().getCategoryInfo(fileType);
    }

    /**
     * 安排一个备份任务
     */
    public void scheduleTask(CloudFileInfo.FileType fileType, TransferTask task, TaskStatus taskStatus) {
        // The task is converted into a CloudFileInfo record for this type, and that record is
        // saved together with the given status.
        CloudFileInfo cloudFileInfo = TransferTaskMapper.createRecord(fileType, task);
        AccountSyncGuard.getInstance().saveInfo(cloudFileInfo, taskStatus);
    }

    /**
     * 获取指定任务信息
     */
    public CloudFileInfo findTask(CloudFileInfo.FileType fileType, String uid) {
        return AccountSyncGuard.getInstance().getInfo(fileType, uid);
    }

    /**
     * 请求执行备份任务
     */
    public void dispatchTask(CloudFileInfo.FileType fileType) {
        // A PREVIEW request clears its category and stops there; every other type refreshes its
        // category instead.
        if (CloudFileInfo.FileType.PREVIEW == fileType) {
            AccountSyncGuard.getInstance().clearCategory(fileType);
            return;
        }

        AccountSyncGuard.getInstance().refreshCategory(fileType);
    }
}
