/*
 * Lists transfer tasks of one type as a flat list: a title row and a row per current task, then a
 * done title and a row per history task. Tasks and history are copied into the adapter's own
 * collections. Every change rebuilds the whole list through refreshList, reapplies the edit-mode
 * flag and tells the callback whether to show the list or the empty state. Row kinds map to view
 * types by enum ordinal. Task and title clicks go to an optional TaskPoolListener.
 */
package app.preview;

import android.content.Context;
import android.view.ViewGroup;

import app.cloud.file.TaskQueue;
import app.filelist.FileTask;
import app.files.DoneTaskItem;
import app.files.DoneTitleItem;
import app.files.ListTaskItem;
import app.files.SelectableTaskItem;
import app.files.TransferTaskItem;
import app.files.TransferTitleItem;
import app.list.BindableViewHolder;
import app.util.TransferTaskMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TaskPoolAdapter extends BaseAdapter2<ListTaskItem> {
    private FileTask.TaskType taskFactory;
    private List<FileTask> tasks;
    /**
     * Built from the task type through TransferTaskMapper, and refilled but never replaced by
     * setHistory.
     */
    private TaskQueue<FileTask> history;
    private TaskPoolCallback callback;
    private TaskPoolListener listener;

    public TaskPoolAdapter(Context context, FileTask.TaskType taskFactory, TaskPoolCallback callback) {
        super(context);
        this.taskFactory = taskFactory;
        this.tasks = new ArrayList<>();
        this.history = new TaskQueue<>(TransferTaskMapper.toTaskType(this.taskFactory));
        this.callback = callback;
        // Runs inside the constructor, so callback must already be non-null, and it receives
        // showEmpty before the constructor returns.
        refreshList();
    }

    private void refreshList() {
        List<ListTaskItem> items = new ArrayList<>();
        // Each section, title included, is added only when it has entries. With no tasks and no
        // history the list is empty and the empty state is shown.
        if (tasks.size() > 0) {
            boolean isRunning = hasActiveTask(tasks);
            items.add(new TransferTitleItem(tasks.size(), isRunning, getTaskFactory(), titleListener));
            for (FileTask task : tasks) {
                items.add(new TransferTaskItem(task, getTaskFactory(), taskListener));
            }
        }
        if (history.size() > 0) {
            items.add(new DoneTitleItem(history.getCount()));
            for (FileTask task : history.getAll()) {
                items.add(new DoneTaskItem(task));
            }
        }
        setData(items);
        refreshStates();
        if (getItemCount() == 0) {
            callback.showEmpty();
        } else {
            callback.showList();
        }
    }

    /**
     * Any task that is running, waiting or waiting for network makes the title show a running
     * state. An empty list gives false.
     */
    private boolean hasActiveTask(List<FileTask> records) {
        for (FileTask record : records) {
            if (record.state == FileTask.TaskState.RUNNING || record.state == FileTask.TaskState.WAITING ||
                    record.state == FileTask.TaskState.WAITING_NETWORK) {
                return true;
            }
        }
        return false;
    }

    private void refreshStates() {
        for (ListTaskItem item: getItems()) {
            // Only TransferTaskItem rows receive the edit-mode flag; title and done rows are left
            // unchanged.
            if (item instanceof TransferTaskItem) {
                ((TransferTaskItem) item).setChecked(isEditMode());
            }
        }
    }

    @Override
    public boolean isSelectable(int position) {
        // Only SelectableTaskItem rows are selectable, which excludes the title rows.
        return getItem(position) instanceof SelectableTaskItem;
    }

    @Override
    public void setEditMode(boolean isEditMode) {
        // Reapplies the flag to the current rows right after the base adapter records it.
        super.setEditMode(isEditMode);
        refreshStates();
    }

    public boolean hasMoreHistory() {
        return history.hasMore();
    }

    public List<FileTask> getSelectedTasks() {
        return toTasks(getCheckedItems());
    }

    public FileTask.TaskType getTaskFactory() {
        return taskFactory;
    }

    public void setTasks(List<FileTask> newTasks) {
        this.tasks.clear();
        // newTasks is copied, so later changes by the caller are not seen; a null list throws from
        // addAll.
        this.tasks.addAll(newTasks);
        refreshList();
    }

    public void setListener(TaskPoolListener listener) {
        this.listener = listener;
    }

    public void setHistory(TaskQueue<FileTask> newQueue) {
        // Copies entries, status and the has-more flag into the adapter's own queue instead of
        // keeping newQueue.
        this.history.clear();
        this.history.addAll(newQueue.getAll());
        this.history.setStatus(newQueue.getStatus());
        this.history.setHasMore(newQueue.hasMore());
        refreshList();
    }

    /**
     * Rows that are not SelectableTaskItem, such as titles, are skipped, and the result follows
     * the set's iteration order.
     */
    public List<FileTask> toTasks(Set<ListTaskItem> items) {
        List<FileTask> tasks = new ArrayList<>();
        for (ListTaskItem item : items) {
            if (item instanceof SelectableTaskItem) {
                tasks.add(((SelectableTaskItem) item).task);
            }
        }
        return tasks;
    }

    @Override
    public int getItemViewType(int position) {
        ListTaskItem item = getItem(position);
        // The ordinal of the row's type is its view type, and onCreateViewHolder maps it back; any
        // type not handled there throws.
        return item.type.ordinal();
    }

    @Override
    public BindableViewHolder<ListTaskItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ListTaskItem.TaskType.TASK_POOL_TITLE.ordinal()) {
            return TransferTitleItem.createViewHolder(getContext(), parent);
        } else if (viewType == ListTaskItem.TaskType.TASK_POOL.ordinal()) {
            return TransferTaskItem.createViewHolder(getContext(), parent);
        } else if (viewType == ListTaskItem.TaskType.DONE_TASK_TITLE.ordinal()) {
            return DoneTitleItem.createViewHolder(getContext(), parent);
        } else if (viewType == ListTaskItem.TaskType.DONE_TASK.ordinal()) {
            return DoneTaskItem.createViewHolder(getContext(), parent);
        }
        throw new IllegalArgumentException("unkonwn view type " + viewType);
    }

    /**
     * Both listeners do nothing until setListener supplies a TaskPoolListener.
     */
    private final TransferTaskItem.TaskClickListener taskListener = new TransferTaskItem.TaskClickListener() {
        @Override
        public void onClick(FileTask task) {
                if (listener != null) {
                    listener.onTaskAction(task);
                }
        }
    };

    private final TransferTitleItem.TitleActionListener titleListener = new TransferTitleItem.TitleActionListener() {
        @Override
        public void pauseAll() {
            if (listener != null) {
                listener.onDoneAction();
            }
        }

        @Override
        public void resumeAll() {
            if (listener != null) {
                listener.onPoolAction();
            }
        }
    };

    public interface TaskPoolListener {
        void onTaskAction(FileTask task);

        void onPoolAction();

        void onDoneAction();
    }

    public interface TaskPoolCallback {
        void showList();

        void showEmpty();
    }
}
