/*
 * Maps transfer tasks and file-list task types onto CloudFileInfo.FileType and builds
 * CloudFileInfo records from a task plus a chosen type.
 */
package app.util;

import app.cloud.file.CloudFileInfo;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.FileUploadInfo;
import app.cloud.file.TransferTask;
import app.filelist.FileTask;

public class TransferTaskMapper {

    /**
     * A cloud-document download is DOCUMENT even when it is also background, a background download
     * is PREVIEW, and any other download is DOWNLOAD. Only foreground uploads map to UPLOAD;
     * background uploads and any other TransferTask subtype throw IllegalStateException, so
     * callers must not pass them.
     */
    public static CloudFileInfo.FileType getTaskType(TransferTask task) {
        if (task instanceof FileDownloadInfo) {
            FileDownloadInfo downloadInfo = (FileDownloadInfo) task;
            if (downloadInfo.isCloudDocument) {
                return CloudFileInfo.FileType.DOCUMENT;
            } else if (downloadInfo.isBackground) {
                return CloudFileInfo.FileType.PREVIEW;
            } else {
                return CloudFileInfo.FileType.DOWNLOAD;
            }
        } else if (task instanceof FileUploadInfo) {
            FileUploadInfo uploadInfo = (FileUploadInfo) task;
            if (!uploadInfo.isBackground) {
                return CloudFileInfo.FileType.UPLOAD;
            } else {
                throw new IllegalStateException("Should not reach here!");
            }
        } else {
            throw new IllegalStateException("Should not reach here!");
        }
    }

    /**
     * Only DOWNLOAD and UPLOAD are mapped; any other value, or null, throws IllegalStateException.
     */
    public static CloudFileInfo.FileType toTaskType(FileTask.TaskType taskType) {
        if (taskType == FileTask.TaskType.DOWNLOAD) {
            return CloudFileInfo.FileType.DOWNLOAD;
        } else if (taskType == FileTask.TaskType.UPLOAD) {
            return CloudFileInfo.FileType.UPLOAD;
        } else {
            throw new IllegalStateException("Should not reach here!");
        }
    }

    /**
     * The record stores taskType.label, not the enum, and is stamped with the current time at
     * creation.
     */
    public static CloudFileInfo createRecord(CloudFileInfo.FileType taskType, TransferTask task) {
        return new CloudFileInfo(task.getKey(), task.getName(), task.getFileId(),
                task.getSha1(), task.getFilePath(), taskType.label, task.getSize(),
                task.getTime(), System.currentTimeMillis(), task.getCoverUrl());
    }
}
