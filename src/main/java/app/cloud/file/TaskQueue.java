/*
 * Keeps the tasks of one file type in a list, together with a TaskStatus holding counts and bytes
 * for that type. add replaces any task with the same key and puts the new one first, while addAll
 * and setItems append tasks as given. getAll sorts newest first before copying, and earliestTime
 * tracks the oldest time seen. The status changes only through updates whose file type matches the
 * queue's own.
 */
package app.cloud.file;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class TaskQueue<T extends Downloadable> {

    private CloudFileInfo.FileType fileType;

    private LinkedList<T> tasks;

    private Comparator<T> comparator;

    private boolean hasMore;

    private long earliestTime;

    private TaskStatus status;

    public TaskQueue(CloudFileInfo.FileType fileType) {
        this.fileType = fileType;
        tasks = new LinkedList<>();
        comparator = new TaskComparator();
        // Starts at construction time, so it moves only when tasks carry earlier times.
        earliestTime = System.currentTimeMillis();
        status = new TaskStatus(this.fileType);
    }

    public void add(T t) {
        // Removing first keeps one task per key. The new task goes to the front whatever its time,
        // until the next sort.
        removeByKey(t.getKey());
        tasks.addFirst(t);

        earliestTime = earliestTime > t.getTime() ? t.getTime() : earliestTime;
    }

    /**
     * No key check is made here, so duplicates of keys already queued are kept.
     */
    public void addAll(List<T> ts) {
        updateEarliestTime(ts);
        tasks.addAll(ts);
    }

    public void clear() {
        tasks.clear();
    }

    public TaskStatus getStatus() {
        return status;
    }

    public T findByKey(String key) {
        for (T task : tasks) {
            if (task.getKey().equals(key)) {
                return task;
            }
        }
        return null;
    }

    public List<T> getAll() {
        sortTasks();
        return new ArrayList<>(tasks);
    }

    /**
     * Returns the stored total from the status, which can differ from size(), the number of tasks
     * actually held.
     */
    public int getCount() {
        return status.fileCount;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public T removeByKey(String key) {
        // Returns right after removal, so the iteration never continues over the changed list.
        for (T task : tasks) {
            if (task.getKey().equals(key)) {
                tasks.remove(task);
                return task;
            }
        }
        return null;
    }

    public void setStatus(TaskStatus status) {
        // A status of another file type is ignored.
        if (status.type == fileType) {
            this.status.copyFrom(status);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setItems(List<T> ts) {
        tasks.clear();
        addAll(ts);
    }

    public void setTotal(int count) {
        status.fileCount = count;
    }

    public int size() {
        return tasks.size();
    }

    public void sortTasks() {
        Collections.sort(tasks, comparator);
        // After the descending sort the last task is the oldest. For example, times 5, 9, 7 sort
        // to 9, 7, 5 and earliestTime becomes 5; this step can also raise a value set earlier.
        earliestTime = tasks.size() > 0 ? tasks.getLast().getTime() : earliestTime;
    }


    public void updateStatus(TaskStatus.TaskStatusBuilder status) {
        if (status == null) return;
        if (status.fileType != fileType) {
            return;
        }
        // changeType is added as a signed count delta. For example, fileCount 3 with changeType -1
        // and sizeChange -200 leaves 2 files and 200 fewer bytes.
        this.status.fileCount += status.changeType;
        this.status.totalSize += status.sizeChange;
    }

    public void updateEarliestTime(List<T> ts) {
        for (T t : ts) {
            earliestTime = earliestTime > t.getTime() ? t.getTime() : earliestTime;
        }
    }

    private class TaskComparator implements Comparator<T> {

        @Override
        public int compare(T o1, T o2) {
            // The arguments are swapped so that larger times, the newer tasks, sort first.
            return Long.compare(o2.getTime(), o1.getTime());
        }


    }

}
