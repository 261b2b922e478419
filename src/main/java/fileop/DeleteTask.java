/*
 * Turns each item into a record holding only its fileId and submits them all as one delete;
 * FileOperationTask does the sending and polling. An empty set is sent as the records "[]".
 */
package fileop;

import app.filelist.FileItem;
import app.fileop.TaskInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

/**
 * Deletes the given items in one server file operation.
 */
public class DeleteTask extends FileOperationTask {
    private final Set<FileItem> items;

    public DeleteTask(TaskParams params, Set<FileItem> items) {
        super(params);
        this.items = items;
    }

    @Override
    String buildRecords() throws JSONException {
        JSONArray records = new JSONArray();
        for (FileItem item : items) {
            // Records follow the set's iteration order, one per distinct item.
            records.put(new JSONObject().put("id", item.fileId));
        }
        return records.toString();
    }

    @Override
    TaskInfo.OperateType getOperateType() {
        return TaskInfo.OperateType.DELETE;
    }
}
