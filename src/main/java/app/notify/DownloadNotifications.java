/*
 * Builds the system notifications shown while files download and when a download batch finishes.
 * Each builder picks small TextProvider objects for the title and content, which
 * NotificationHelper.newBuilder turns into strings, and attaches a DownloadIntentFactory that
 * opens MiDriveFamilyActivity with a "transfer" extra of 0. Progress notifications take the
 * non-remind path, so they stay until replaced or cancelled. Done notifications take the remind
 * path, so they auto-cancel when tapped.
 */
package app.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import app.util.FormatUtils;
import app.util.ResourceHelper;

public class DownloadNotifications {

    /**
     * While paused, the title counts doneCount as waiting files and the content provider is null,
     * so no content text is set. Otherwise the title shows doneCount of total and the content
     * shows the speed. For example, doneCount 3, total 10 and speed 2048 give a title built from 3
     * and 10 and a speed line formatted from 2048 bytes per second.
     */
    public static Notification buildProgressNotification(Context context, int doneCount,
                                                         int total, long speed, boolean isPaused) {
        TextProvider title = isPaused ? new DownloadWaitText(doneCount) :
                (new DownloadProgressText(doneCount, total));
        TextProvider content = isPaused ? null : (new SpeedText(speed));
        return NotificationHelper.newBuilder(context, title, content,
                new DownloadIntentFactory(), false).build();
    }

    /**
     * Passes isRemind true, so this notification gets request code 201 and the remind channel,
     * while progress notifications use 200 and the service channel.
     */
    public static Notification buildDoneNotification(Context context, int doneCount, int failCount) {
        TextProvider title = new DownloadDoneTitle();
        TextProvider content = new DownloadDoneContent(doneCount, failCount);
        return NotificationHelper.newBuilder(context, title, content,
                new DownloadIntentFactory(), true).build();
    }

    public static class DownloadWaitText implements TextProvider {
        private final int count;

        public DownloadWaitText(int count) {
            this.count = count;
        }

        /**
         * count is passed twice: once to pick the plural form and once as the format argument.
         */
        @Override
        public String getText(Context context) {
            Resources resources = context.getResources();
            return resources.getQuantityString(R.plurals.download_notification_wait_network,
                    count, count);
        }
    }

    public static class DownloadProgressText implements TextProvider {

        private int doneCount;
        private int totalCount;

        public DownloadProgressText(int doneCount, int totalCount) {
            this.doneCount = doneCount;
            this.totalCount = totalCount;
        }

        /**
         * doneCount alone picks the plural form, and both counts fill the format, so 1 of 5 uses
         * the form for quantity 1 whatever the total is.
         */
        @Override
        public String getText(Context context) {
            Resources resources = context.getResources();
            return resources.getQuantityString(R.plurals.downloading_info_for_sys_title,
                    doneCount, doneCount, totalCount);
        }
    }

    public static class SpeedText implements TextProvider {
        private long bytesPerSecond;

        public SpeedText(long bytesPerSecond) {
            this.bytesPerSecond = bytesPerSecond;
        }

        /**
         * FormatUtils.formatSpeed turns the raw byte rate into text, which then fills the
         * current_speed_content template.
         */
        @Override
        public String getText(Context context) {
            return String.format(context.getString(R.string.current_speed_content),
                    FormatUtils.formatSpeed(context, bytesPerSecond));
        }
    }

    public static class DownloadDoneTitle implements TextProvider {

        @Override
        public String getText(Context context) {
            return context.getString(R.string.download_done_info_for_sys_title);
        }
    }

    public static class DownloadDoneContent implements TextProvider {

        private int doneCount;
        private int failCount;

        public DownloadDoneContent(int doneCount, int failCount) {
            this.doneCount = doneCount;
            this.failCount = failCount;
        }

        /**
         * A failCount of zero or below gives only the done text. A positive failCount joins the
         * done and fail quantity strings through the with_fail template, so 5 done and 2 failed
         * yield one line built from both.
         */
        @Override
        public String getText(Context context) {
            if (failCount <= 0) {
                return ResourceHelper.getQuantityString(context,
                        R.plurals.download_done_info_for_sys_content, doneCount);
            } else {
                String doneText = ResourceHelper.getQuantityString(context,
                        R.plurals.download_done_info_for_sys_content, doneCount);
                String failText = ResourceHelper.getQuantityString(context,
                        R.plurals.download_fail_info_for_sys_content, failCount);
                return String.format(context.getString(
                        R.string.download_done_info_for_sys_content_with_fail), doneText, failText);
            }
        }
    }

    public static class DownloadIntentFactory implements IntentFactory {

        @Override
        public PendingIntent create(Context context, int requestCode) {
            Bundle bundle = new Bundle();
            bundle.putInt("transfer", 0);
            return NotificationHelper.activityIntentWithExtras(context,
                    MiDriveFamilyActivity.class, bundle, requestCode);
        }
    }
}
