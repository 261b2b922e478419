package app.cloud;

import android.app.Notification;
import android.content.Context;

import app.filelist.FileTask;
import app.notify.DownloadNotifications;
import app.notify.UploadNotifications;
import app.util.NotificationHelper;

/**
 * Shows the notifications of the upload and download sessions: one ongoing progress notification
 * while jobs run, replaced by a dismissable summary when the session ends.
 */
public class ProgressReporter {

    /**
     * While jobs wait for the network the title counts the ongoing jobs; otherwise it shows how
     * many of the total are done, with the speed in bytes per second.
     */
    public static void reportProgress(Context context, FileTask.TaskType type, int ongoingCount,
                                      int totalCount, long speed, boolean waitingNetwork) {
        int count = waitingNetwork ? ongoingCount : totalCount - ongoingCount;
        Notification notification = type == FileTask.TaskType.UPLOAD
                ? UploadNotifications.buildProgressNotification(context, count, totalCount, speed, waitingNetwork)
                : DownloadNotifications.buildProgressNotification(context, count, totalCount, speed, waitingNetwork);
        NotificationHelper.showPermanentNotification(context, notification);
    }

    public static void reportFinish(Context context, FileTask.TaskType type, int successCount,
                                    int failCount) {
        Notification notification = type == FileTask.TaskType.UPLOAD
                ? UploadNotifications.buildDoneNotification(context, successCount, failCount)
                : DownloadNotifications.buildDoneNotification(context, successCount, failCount);
        NotificationHelper.showCancelableNotification(context, notification);
    }
}
