/*
 * Turns failures of transfer tasks into ErrorInfo codes and turns those codes into localized
 * messages; toErrorInfo feeds getErrorMessage, but only after the caller checks for null.
 */
package app.util;

import android.content.Context;

import com.miui.newmidrive.R;

import app.cloud.file.ErrorInfo;
import app.error.ErrorResult;
import app.transfer4.BaseTask;
import app.util.error.ApiException;
import cloud.obderia.error.ErrorWithCode;

public class ErrorInfoMapper {

    private static final int UPLOAD_LIMITED_SIZE = 50;

    /**
     * Looks one level into the task exception: an ErrorWithCode or ErrorResult cause gives its
     * code, while an ApiException is unwrapped once more and only an ErrorResult inside it counts.
     * Any other cause, including none, returns null.
     */
    public static ErrorInfo toErrorInfo(BaseTask.TaskException e) {
        Throwable t = e.getCause();
        if (t instanceof ErrorWithCode) {
            return new ErrorInfo(((ErrorWithCode) t).code);
        } else if (t instanceof ErrorResult) {
            return new ErrorInfo(((ErrorResult) t).code);
        } else if (t instanceof ApiException) {
            t = t.getCause();
            if (t instanceof ErrorResult) {
                return new ErrorInfo(((ErrorResult) t).code);
            }
        }
        return null;
    }

    /**
     * Throws on null rather than falling back, so a null from toErrorInfo must be handled before
     * this call.
     */
    public static String getErrorMessage(Context context, ErrorInfo err) {
        if (err == null) {
            throw new IllegalStateException("err info is null");
        }
        switch(err.code) {
            case 10002:
                return context.getString(R.string.error_filename_contain_illegal_char);
            case 10006:
                return context.getString(R.string.exception_cloud_storage_is_not_enough);
            case 10015:
                return context.getString(R.string.not_support_upload_file_for_overseas_users);
            case 11002:
                return context.getString(R.string.exception_file_no_exist);
            case 11012:
                // The limit of 50 is inserted into the localized format string.
                return String.format(context.getString(R.string.file_size_lager_than_50g), UPLOAD_LIMITED_SIZE);
            case -10000:
                return context.getString(R.string.file_size_is_zero);
            // Any code not listed, including ones toErrorInfo passes through, gets the generic
            // message.
            default:
                return context.getString(R.string.exception_default);
        }
    }
}
