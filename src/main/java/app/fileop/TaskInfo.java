package app.fileop;

/**
 * A file operation the server accepted as a task. The server gives its clock (curTime), the
 * task's expiry on that clock (expireTime) and the polling interval in milliseconds.
 */
public class TaskInfo {
    public enum OperateType {
        PPT_TO_PDF_SAVE("pptToPdfSave"),
        DELETE("delete"),
        MOVE("move"),
        COPY("copy");

        public final String value;

        OperateType(String value) {
            this.value = value;
        }
    }

    public final String taskId;
    /**
     * The expiry on the local clock, so it can be compared with System.currentTimeMillis().
     */
    public final long deadline;
    public final long pollInterval;
    public final OperateType operateType;

    public TaskInfo(String taskId, long curTime, long expireTime, long interval, OperateType operateType) {
        this.taskId = taskId;
        this.deadline = System.currentTimeMillis() + (expireTime - curTime);
        this.pollInterval = interval;
        this.operateType = operateType;
    }

    @Override
    public String toString() {
        return "TaskInfo{taskId='" + taskId + "', deadline=" + deadline + ", pollInterval=" + pollInterval
                + ", operateType=" + operateType + "}";
    }
}
