/*
 * Chooses text sizes for the file list, top navigation, transfer list and upload dialog from the
 * UI-mode type bits of the current configuration, with a base size for any type not listed. The
 * float methods resolve the dimension to pixels through getDimension, while getFileTopNavNameSize
 * and getFileUploadDialogNameSize return the resource ID, which the caller must resolve itself.
 * Each call reads the configuration afresh, so results follow configuration changes.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;

import com.miui.newmidrive.R;

// uiMode type values used below: 11 = godzilla, 14 = large, 15 = huge
public class DimensionResolver {

    /**
     * Masking with UI_MODE_TYPE_MASK keeps only the low four bits, so the result is 0 to 15 and
     * the night-mode bits never affect the switch cases.
     */
    private static int getUiModeType(Context context) {
        return context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
    }

    public static float getFileListTitleSize(Context context) {
        switch (getUiModeType(context)) {
            case 11:
                return context.getResources().getDimension(R.dimen.file_list_item_title_size_godzilla);
            case 14:
                return context.getResources().getDimension(R.dimen.file_list_item_title_size_large);
            case 15:
                return context.getResources().getDimension(R.dimen.file_list_item_title_size_huge);
        }
        return context.getResources().getDimension(R.dimen.file_list_item_title_size);
    }

    public static float getFileListDescSize(Context context) {
        switch (getUiModeType(context)) {
            case 11:
                return context.getResources().getDimension(R.dimen.file_list_item_desc_size_godzilla);
            case 14:
                return context.getResources().getDimension(R.dimen.file_list_item_desc_size_large);
            case 15:
                return context.getResources().getDimension(R.dimen.file_list_item_desc_size_huge);
        }
        return context.getResources().getDimension(R.dimen.file_list_item_desc_size);
    }

    /**
     * Returns an R.dimen ID, not a size; pass it to getDimension or getDimensionPixelSize before
     * use.
     */
    public static int getFileTopNavNameSize(Context context) {
        switch (getUiModeType(context)) {
            case 11:
                return R.dimen.file_top_navigation_name_size_godzilla;
            case 14:
                return R.dimen.file_top_navigation_name_size_large;
            case 15:
                return R.dimen.file_top_navigation_name_size_huge;
        }
        return R.dimen.file_top_navigation_name_size;
    }

    public static float getTransferFileNameTextSize(Context context) {
        switch (getUiModeType(context)) {
            case 11:
                return context.getResources().getDimension(R.dimen.transfer_file_name_text_size_godzilla);
            case 14:
                return context.getResources().getDimension(R.dimen.transfer_file_name_text_size_large);
            case 15:
                return context.getResources().getDimension(R.dimen.transfer_file_name_text_size_huge);
        }
        return context.getResources().getDimension(R.dimen.transfer_file_name_text_size);
    }

    public static float getProgressStatusTextSize(Context context) {
        switch (getUiModeType(context)) {
            case 11:
                return context.getResources().getDimension(R.dimen.progress_status_text_size_godzilla);
            case 14:
                return context.getResources().getDimension(R.dimen.progress_status_text_size_large);
            case 15:
                return context.getResources().getDimension(R.dimen.progress_status_text_size_huge);
        }
        return context.getResources().getDimension(R.dimen.progress_status_text_size);
    }

    /**
     * Only types 11 and 15 have their own entries here; every other type, including 14 and the
     * normal type, gets the _large resource, and there is no separate base entry.
     */
    public static int getFileUploadDialogNameSize(Context context) {
        switch (getUiModeType(context)) {
            case 11:
                return R.dimen.file_upload_dialog_name_size_godzilla;
            case 15:
                return R.dimen.file_upload_dialog_name_size_huge;
        }
        return R.dimen.file_upload_dialog_name_size_large;
    }
}
