/*
 * Sends one record per item, pairing its fileId with the target parentId, as a move or a copy
 * chosen by the action's operate type. When the server task fails, FileOperationTask calls
 * onTaskFailed on the polling thread before raising the error. onTaskFailed stores the failed ids
 * in result, which is volatile so a getResult on another thread sees the write.
 */
package fileop;

import app.filelist.FileItem;
import app.fileop.TaskInfo;
import app.filetask.MoveCopyResult;
import app.filetask.TaskStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Moves or copies the given items into parentId in one server file operation. After a failure,
 * getResult lists the items the server could not handle.
 */
public class MoveCopyTask extends FileOperationTask {
    private final String parentId;
    private final Set<FileItem> items;
    private final MoveCopyRequest.Action action;
    /**
     * Null until the server task fails, and it stays null after a success.
     */
    private volatile MoveCopyResult result;

    public MoveCopyTask(TaskParams params, String parentId, Set<FileItem> items, MoveCopyRequest.Action action) {
        super(params);
        this.parentId = parentId;
        this.items = items;
        this.action = action;
    }

    @Override
    String buildRecords() throws JSONException {
        JSONArray records = new JSONArray();
        for (FileItem item : items) {
            records.put(new JSONObject().put("id", item.fileId).put("parentId", parentId));
        }
        return records.toString();
    }

    @Override
    TaskInfo.OperateType getOperateType() {
        return action.operateType;
    }

    @Override
    void onTaskFailed(TaskStatus status) {
        List<MoveCopyResult.Item> failed = new ArrayList<>();
        // A missing error or failedRecords list still yields a result, with an empty failed list,
        // so every failure leaves result non-null.
        if (status.error != null && status.error.failedRecords != null) {
            for (TaskStatus.FailedRecord record : status.error.failedRecords) {
                // Only the record id is kept for each failed item.
                failed.add(new MoveCopyResult.Item(record.id));
            }
        }
        result = new MoveCopyResult(new MoveCopyResult.Data(failed));
    }

    public MoveCopyResult getResult() {
        return result;
    }
}
