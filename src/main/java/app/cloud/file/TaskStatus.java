package app.cloud.file;

public class TaskStatus {

    public CloudFileInfo.FileType fileType;

    public int count;

    public long bytes;

    public long elapsed;

    public boolean active;

    public TaskStatus(CloudFileInfo.FileType fileType) {
        this.fileType = fileType;
    }

    public TaskStatus(CloudFileInfo.FileType fileType, int count, long bytes, long elapsed, boolean active) {
        this.fileType = fileType;
        this.count = count;
        this.bytes = bytes;
        this.elapsed = elapsed;
        this.active = active;
    }


    /**
     * Copies every field except elapsed; null input is ignored.
     */
    public void copyFrom(TaskStatus status) {
        if (status != null) {
            fileType = status.fileType;
            count = status.count;
            bytes = status.bytes;
            active = status.active;
        }
    }

    /**
     * Carries only count and bytes, to be added through TaskQueue.accumulate.
     */
    public static class TaskStatusBuilder {

        public CloudFileInfo.FileType fileType;

        public int count;

        public long bytes;

        public TaskStatusBuilder(CloudFileInfo.FileType fileType) {
            this.fileType = fileType;
        }
    }

}
