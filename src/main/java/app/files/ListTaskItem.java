/*
 * Base type for transfer-list rows, tagging each with one of four TaskType values.
 */
package app.files;

public class ListTaskItem {
    public final TaskType type;

    public ListTaskItem(TaskType type) {
        this.type = type;
    }

    public enum TaskType {
        TASK_POOL_TITLE, TASK_POOL, DONE_TASK_TITLE, DONE_TASK
    }
}
