/*
 * Holds one poll as final fields taken as given; nothing here parses or checks the state string,
 * the progress or the result JSON. A failure is a FailureInfo with a code, a message and the
 * FailedRecords of the single items that failed.
 */
package app.filetask;

import java.util.List;

import org.json.JSONObject;

/**
 * One poll of a server task: its state (RUNNING, SUCCESS or FAILED), the progress while running
 * and the failure while failed.
 */
public class TaskStatus {
    public final String state;
    public final String operateType;
    public final String taskId;
    /**
     * Kept unparsed as the server's JSON object; this class reads none of its keys.
     */
    public final JSONObject taskResult;
    public final int progress;
    public final long queryTime;
    public final FailureInfo error;

    public TaskStatus(String state, String operateType, String taskId, JSONObject taskResult, int progress,
            long queryTime, FailureInfo error) {
        this.state = state;
        this.operateType = operateType;
        this.taskId = taskId;
        this.taskResult = taskResult;
        this.progress = progress;
        this.queryTime = queryTime;
        this.error = error;
    }

    @Override
    public String toString() {
        // Leaves out taskResult and queryTime; a null error prints as error=null, and a
        // FailureInfo prints through its own toString.
        return "TaskStatus{state='" + state + "', operateType='" + operateType + "', taskId='" + taskId
                + "', progress=" + progress + ", error=" + error + "}";
    }

    public static class FailureInfo {
        public final int code;
        public final String message;
        public final List<FailedRecord> failedRecords;

        public FailureInfo(int code, String message, List<FailedRecord> failedRecords) {
            this.code = code;
            this.message = message;
            this.failedRecords = failedRecords;
        }

        @Override
        public String toString() {
            // The record list prints through each FailedRecord's toString.
            return "FailureInfo{code=" + code + ", message='" + message + "', failedRecords=" + failedRecords + "}";
        }
    }

    public static class FailedRecord {
        public final int errCode;
        public final String name;
        public final String id;
        public final String label;
        public final String type;

        public FailedRecord(int errCode, String name, String id, String label, String type) {
            this.errCode = errCode;
            this.name = name;
            this.id = id;
            this.label = label;
            this.type = type;
        }

        @Override
        public String toString() {
            // Prints only the code, id and name; label and type stay out of the text.
            return "FailedRecord{errCode=" + errCode + ", id='" + id + "', name='" + name + "'}";
        }
    }
}
