/*
 * Checks the selected files against the remaining cloud quota before an upload and warns when none
 * fits. checkQuotaAndWarn returns true after reaching the quota dialog or the failure toast, and
 * false otherwise, including for a null activity or list.
 */
package app.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.miui.newmidrive.R;

import app.filebrowser.StorageHelper;
import app.log.Logger;
import model.CloudStatus;

import java.util.List;

public class UploadQuotaChecker {

    private static void showQuotaDialog(Activity activity) {
        if (activity == null) {
            Logger.warn("activity == null");
            return;
        }
        new miuix.appcompat.app.o_2.a_2(activity)
                .r(R.string.upload_fail)
                .f(R.string.upload_left_quota_not_enough)
                .i(R.string.confirm_know, null)
                .u();
    }

    public static boolean checkQuotaAndWarn(Activity activity, List<Uri> uriList) {
        if (activity == null) {
            Logger.warn("activity == null");
            return false;
        }

        if (uriList == null) {
            return false;
        }

        // show warning for quota limit
        CloudStatus.StorageQuotaInfo quotaInfo = StorageHelper.getQuota(activity);
        // Remaining space is total minus used, as reported by StorageHelper.getQuota.
        long availableQuota = quotaInfo.getTotal() - quotaInfo.getUsed();
        boolean isOutOfQuota = true;
        // Stops at the first file smaller than the remaining space, so the warning appears only
        // when every file is at least that size. Example: 100 MB left with files of 150 MB and 20
        // MB returns false; an empty list keeps the flag true and shows the dialog.
        for (Uri uri : uriList) {
            long fileSize;
            try {
                fileSize = UriPathResolver.getFileSize(activity, uri);
            } catch (SecurityException e) {
                Logger.warn("check upload file size failed:", e);
                Toast.makeText(activity, R.string.upload_fail, Toast.LENGTH_LONG).show();
                return true;
            }
            if (fileSize < availableQuota) {
                isOutOfQuota = false;
                break;
            }
        }
        if (isOutOfQuota) {
            UploadQuotaChecker.showQuotaDialog(activity);
            return true;
        }
        return false;
    }
}
