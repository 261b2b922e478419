/*
 * Counters for one file type's transfers: file count, total bytes, elapsed time and an active
 * flag. TaskQueue holds one of these and changes it either by copying a whole status or by adding
 * the deltas of a TaskStatusBuilder.
 */
package app.cloud.file;

public class TaskStatus {

    public CloudFileInfo.FileType type;

    public int fileCount;

    public long totalSize;

    public long elapsed;

    public boolean active;

    public TaskStatus(CloudFileInfo.FileType fileType) {
        this.type = fileType;
    }

    public TaskStatus(CloudFileInfo.FileType fileType, int count, long bytes, long elapsed, boolean active) {
        this.type = fileType;
        this.fileCount = count;
        this.totalSize = bytes;
        this.elapsed = elapsed;
        this.active = active;
    }


    /**
     * A null argument changes nothing. type is copied too, but elapsed is never copied and keeps
     * its old value.
     */
    public void copyFrom(TaskStatus status) {
        if (status != null) {
            type = status.type;
            fileCount = status.fileCount;
            totalSize = status.totalSize;
            active = status.active;
        }
    }

    /**
     * Carries only count and bytes, to be added through TaskQueue.updateStatus.
     */
    public static class TaskStatusBuilder {

        public CloudFileInfo.FileType fileType;

        /**
         * Added to fileCount as a signed delta.
         */
        public int changeType;

        public long sizeChange;

        public TaskStatusBuilder(CloudFileInfo.FileType fileType) {
            this.fileType = fileType;
        }
    }

}
