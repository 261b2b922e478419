/*
 * Builds the system notifications for uploads in progress and for a finished upload batch. Title
 * and content text providers go to NotificationHelper.newBuilder, which resolves them to strings.
 * UploadIntentFactory supplies a PendingIntent that opens MiDriveFamilyActivity with "transfer"
 * set to 1. Progress notifications use the non-remind path with request code 200, and the done
 * notification uses the remind path with 201 and auto-cancel.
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

public class UploadNotifications {

    /**
     * When paused, the title is a waiting text keyed on doneCount and there is no content text,
     * because newBuilder skips the null content provider. When running, the title shows doneCount
     * of total and the content shows the formatted speed.
     */
    public static Notification buildProgressNotification(Context context, int doneCount,
                                                         int total, long speed, boolean isPaused) {
        TextProvider title = isPaused? (new UploadWaitText(doneCount)) :
                (new UploadProgressText(doneCount, total));
        TextProvider content = isPaused ? null : (new UploadSpeedText(speed));
        return NotificationHelper.newBuilder(context, title, content,
                new UploadIntentFactory(), false).build();
    }

    /**
     * Done notifications go to the remind channel and disappear when tapped.
     */
    public static Notification buildDoneNotification(Context context, int doneCount, int failCount) {
        TextProvider title = new UploadDoneTitle();
        TextProvider content = new UploadDoneContent(doneCount, failCount);
        return NotificationHelper.newBuilder(context, title, content,
                new UploadIntentFactory(), true).build();
    }

    public static class UploadProgressText implements TextProvider {

        private int doneCount;
        private int totalCount;

        public UploadProgressText(int doneCount, int totalCount) {
            this.doneCount = doneCount;
            this.totalCount = totalCount;
        }

        /**
         * With doneCount 4 and totalCount 9, quantity 4 picks the plural form and 4 and 9 fill it.
         */
        @Override
        public String getText(Context context) {
            Resources resources = context.getResources();
            return resources.getQuantityString(R.plurals.uploading_info_for_sys_title,
                    doneCount, doneCount, totalCount);
        }
    }

    public static class UploadWaitText implements TextProvider {
        private final int count;

        public UploadWaitText(int count) {
            this.count = count;
        }

        /**
         * count both selects the plural form and is the only format argument.
         */
        @Override
        public String getText(Context context) {
            Resources resources = context.getResources();
            return resources.getQuantityString(R.plurals.upload_notification_wait_network,
                    count, count);
        }
    }

    public static class UploadSpeedText implements TextProvider {
        private long bytesPerSecond;

        public UploadSpeedText(long bytesPerSecond) {
            this.bytesPerSecond = bytesPerSecond;
        }

        /**
         * formatSpeed turns bytesPerSecond into readable text, which fills the same
         * current_speed_content template that downloads use.
         */
        @Override
        public String getText(Context context) {
            return String.format(context.getString(R.string.current_speed_content),
                    FormatUtils.formatSpeed(context, bytesPerSecond));
        }
    }

    public static class UploadDoneTitle implements TextProvider {

        @Override
        public String getText(Context context) {
            return context.getString(R.string.upload_done_info_for_sys_title);
        }
    }

    public static class UploadDoneContent implements TextProvider {

        private int doneCount;
        private int failCount;

        public UploadDoneContent(int doneCount, int failCount) {
            this.doneCount = doneCount;
            this.failCount = failCount;
        }

        /**
         * A failCount of 0 or below yields only the uploaded count text. Otherwise the uploaded
         * and failed quantity strings are joined through the with_fail template, so 7 done and 1
         * failed give one line holding both.
         */
        @Override
        public String getText(Context context) {
            if (failCount <= 0) {
                return ResourceHelper.getQuantityString(context,
                        R.plurals.upload_done_info_for_sys_content, doneCount);
            } else {
                String doneText = ResourceHelper.getQuantityString(context,
                        R.plurals.upload_done_info_for_sys_content, doneCount);
                String failText = ResourceHelper.getQuantityString(context,
                        R.plurals.upload_fail_info_for_sys_content, failCount);
                return String.format(context.getString(
                        R.string.upload_done_info_for_sys_content_with_fail), doneText, failText);
            }
        }
    }

    public static class UploadIntentFactory implements IntentFactory {

        /**
         * The "transfer" value 1 marks this as the upload intent, and downloads use 0.
         */
        @Override
        public PendingIntent create(Context context, int requestCode) {
            Bundle bundle = new Bundle();
            bundle.putInt("transfer", 1);
            return NotificationHelper.activityIntentWithExtras(context,
                    MiDriveFamilyActivity.class, bundle, requestCode);
        }
    }
}
