/*
 * Builds the dialogs behind the delete and info actions on transfer list entries.
 * createActionDialog accepts only those two action ids, returning null for any other before
 * checking the list, and throws if the list is null or empty. Delete records a click statistic and
 * returns a confirmation dialog whose confirm listener removes the entries' tasks from the
 * SessionStore for the given task type; info opens a detail dialog for the first entry only.
 * TaskCallback lets the caller hold the removal AsyncTask until it completes.
 */
package app.transfer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.miui.newmidrive.R;

import app.cloud.SessionStore;
import app.cloud.SessionTaskCallback;
import app.filelist.FileTask;
import app.stats.StatHelper;
import app.ui2.DownloadFileDetailDialog;
import app.util.FileUtils;
import app.log.Logger;

import java.util.ArrayList;
import java.util.List;

import miuix.appcompat.app.AlertDialog;

public class TransferItemActions {

    /**
     * Receives the removal AsyncTask when it is started and again when it completes, so the caller
     * can track or cancel pending removals.
     */
    public interface TaskCallback {

        void addTask(AsyncTask task);

        void removeTask(AsyncTask task);
    }

    public static AlertDialog createActionDialog(final Context context, final int actionId, final List<FileTask> list, final FileTask.TaskType type, final TaskCallback callback) {
        if (actionId != R.id.action_delete && actionId != R.id.action_info) {
            return null;
        }
        if (list == null || list.isEmpty()) {
            throw new IllegalStateException("TransferTaskItem list should not be null or empty");
        }

        switch (actionId) {
            case R.id.action_delete:
                // The page name is transfer_download for DOWNLOAD tasks and transfer_upload for
                // every other type.
                StatHelper.trackClickWithPage("delete_transfer_item", FileTask.TaskType.DOWNLOAD == type ? "transfer_download" : "transfer_upload");
                return createDeleteDialog(context, list, type, callback);
            case R.id.action_info:
                return createInfoDialog(context, list.get(0));
        }
        return null;
    }

    private static AlertDialog createDeleteDialog(final Context context, final List<FileTask> items, final FileTask.TaskType type, final TaskCallback callback) {
        // Only the operation_delete_confirm entry carries a click listener, and it is the one that
        // runs deleteItems; the operation_delete_cancel entry has none.
        return new AlertDialog.Builder(context)
                .r(R.string.operation_sure_to_delete)
                .f(R.string.delete_record_only)
                .i(R.string.operation_delete_cancel, null)
                .n(R.string.operation_delete_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteItems(context, items, type, callback);
                    }
                })
                .u();
    }

    /**
     * Unlike the delete path, this shows the dialog itself before returning it; if fileName is
     * empty or its content is missing it shows a toast and returns null.
     */
    private static AlertDialog createInfoDialog(final Context context, final FileTask item) {
        String filePath = item.fileName;
        if(!TextUtils.isEmpty(filePath) && !FileUtils.isContentMissing(context,filePath)){
            AlertDialog dialog = new DownloadFileDetailDialog(context,item);
            dialog.show();
            return dialog;
        }

        Toast.makeText(context, R.string.exception_file_no_exist, Toast.LENGTH_SHORT).show();
        return null;
    }

    private static void deleteItems(final Context context, final List<FileTask> items, final FileTask.TaskType type, final TaskCallback callback) {

        // Removal works on task keys, one per entry in the list order.
        List<String> itemKeys = new ArrayList<String>();

        for(FileTask item : items) {
            Logger.info("Remove upload task key:" + item.key);

            itemKeys.add(item.key);
        }

        // The task is registered once removeTasks returns and is unregistered in onTaskComplete.
        AsyncTask task = SessionStore.forType(type).removeTasks(context, itemKeys, new SessionTaskCallback() {
            @Override
            public void onTaskComplete(AsyncTask tsk, boolean ok) {
                // removeTask runs whether or not the removal succeeded; the success toast appears
                // only when ok is true.
                callback.removeTask(tsk);

                if(ok){
                    Toast.makeText(context, R.string.remove_success, Toast.LENGTH_SHORT).show();
                }
            }
        });
        callback.addTask(task);
    }
}
