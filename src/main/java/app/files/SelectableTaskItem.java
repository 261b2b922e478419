package app.files;

import app.filelist.FileTask;

/**
 * A transfer list row that stands for one task, running or done, so it can be selected.
 */
public class SelectableTaskItem extends ListTaskItem {
    public final FileTask task;

    public SelectableTaskItem(TaskType type, FileTask task) {
        super(type);
        this.task = task;
    }
}
