/*
 * Shows upload transfers as two lists in one adapter: tasks still in progress, loaded by
 * FileListLoadTask, and finished history, loaded by SuccessQueryTask with a limit of pageNumber
 * times pageSize. Each query kind has at most one task in flight and one pending runnable on a
 * main-looper Handler, and repeated requests fold into a single delayed run about 500 ms apart.
 * Queries are scheduled on start and resume, by session events, by finished transfer actions and
 * by load-more. They are cancelled in onStop together with every tracked action task, and user
 * actions start AsyncTasks kept in runningTasks until they report back.
 */
package app.category;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.CommonPreviewActivity;
import com.miui.newmidrive.ui.ImagePreviewActivity;
import com.miui.newmidrive.ui.MusicPreviewActivity;
import com.miui.newmidrive.ui.VideoPreviewActivity;
import com.miui.newmidrive.ui.widget.recyclerview.RefreshLoadRecyclerView;

import app.actionmode.ActionModeCallback;
import app.cloud.CloudBackupSessionHelper;
import app.cloud.SessionTaskCallback;
import app.cloud.file.CloudFileInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.TaskQueue;
import app.file.FileTypeUtils;
import app.filelist.EmptyFilter;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.FileTask;
import app.filelist.ParseException2;
import app.filelist.QuotaException;
import app.filetask.FileListLoadTask;
import app.filetask.SuccessQueryTask;
import app.files.DoneTaskItem;
import app.files.ListTaskItem;
import app.list.ActionModeHelper;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.TaskPoolAdapter;
import app.session2.SessionManager;
import app.session2.UploadManager;
import app.stats.StatHelper;
import app.transfer.TransferItemActions;
import app.ui2.EmptyViewListener;
import app.util.DateUtils;
import app.util.TaskUtils;
import app.util.ThreadChecks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miuix.appcompat.app.o_2;
import miuix.springback.view.SpringBackLayout;

public class UploadFragment extends BaseAccountFragment
    implements OnPullToRefreshListener, TaskPoolAdapter.TaskPoolCallback {

  /**
   * Minimum spacing between two runs of the same query, and also the retry delay when one is still
   * running.
   */
  private final long queryDelayMillis = 500L;
  private o_2 actionDialog;
  private Handler handler;
  private FileListLoadTask inWorkQueryTask;
  private Runnable inWorkQueryRunnable;
  private RefreshLoadRecyclerView
      recyclerView;


  /**
   * History is fetched cumulatively with a limit of pageNumber * pageSize, so after two load-more
   * calls pageNumber is 3 and the query asks for 600 items.
   */
  private final int pageSize = 200;
  private int pageNumber = 1;

  private Runnable queryRunnable;

  private TaskPoolAdapter adapter;

  private long lastInWorkQueryTime;

  private long lastQueryTime;
  private ActionModeHelper<ListTaskItem> editableListViewWrapper;
  private View emptyView;
  private SpringBackLayout springBackLayout;
  private SessionObserver sessionObserver;

  /**
   * Action tasks started from this screen; completion callbacks for tasks not in this set are
   * ignored, which is how onStop silences the tasks it cancelled.
   */
  private Set<AsyncTask> runningTasks;

  private SuccessQueryTask queryTask;


  /**
   * 查询处理中的任务
   */
  private void queryInWorkTasks() {
    // Only one in-work query runs at a time; a second request is deferred by 500 ms instead of
    // starting a parallel load.
    if (inWorkQueryTask != null) {
      Logger.warn("In work query task is running . delay:" + queryDelayMillis);
      scheduleInWorkQuery(queryDelayMillis);
      return;
    }
    Logger.info("do query in work task time: " + System.currentTimeMillis());
    // The pending runnable is the one executing now, so its reference is dropped.
    inWorkQueryRunnable = null;
    lastInWorkQueryTime = System.currentTimeMillis();
    inWorkQueryTask = new FileListLoadTask(getContext(), FileTask.TaskType.UPLOAD);
    inWorkQueryTask.setListener(new FileListLoadTask.FileListListener() {
      @Override
      public void onFileListLoaded(FileListLoadTask loadTask) {
        // The identity check discards results from a task that was cancelled or replaced; only the
        // current task clears the field, which lets the next query start.
        if (!loadTask.isCancelled() && inWorkQueryTask == loadTask) {
          inWorkQueryTask = null;

          FileListLoadTask.FileListResult result = loadTask.getResult();
          // The field is already cleared here, so a failed load leaves the list as it was while
          // later queries can still run.
          if (result == null) {
            Logger.warn("inwork job query failed. ");
            return;
          }

          List<FileTask>
              inWorkJobs =
              TaskUtils.toSessionJobs(FileTask.TaskType.UPLOAD, result.files);

          adapter.setTasks(inWorkJobs);
          adapter.notifyDataSetChanged();
        }
      }
    });
    inWorkQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void queryTransfers() {
    if (queryTask != null) {
      scheduleQuery(queryDelayMillis);
      return;
    }
    Logger.info("Query success do time:" + lastQueryTime);
    queryRunnable = null;
    lastQueryTime = System.currentTimeMillis();
    // Each run reloads the whole history from the start with the widened limit rather than
    // appending one page.
    queryTask = new SuccessQueryTask(getContext(), FileTask.TaskType.UPLOAD, pageNumber * pageSize);
    queryTask.setListener(new SuccessQueryTask.SuccessQueryListener() {
      @Override
      public void onQueryFinished(SuccessQueryTask loadTask) {
        if (!loadTask.isCancelled() && queryTask == loadTask) {
          queryTask = null;
          // Stops the load-more indicator before the null check so it ends even when the query
          // failed.
          recyclerView.finishLoadMore();

          SuccessQueryTask.SuccessQueryResult result = loadTask.getResult();
          if (result == null) {
            Logger.warn("inwork job query failed. ");
            return;
          }

          List<FileTask>
              inWorkJobs =
              TaskUtils.toSessionJobs(FileTask.TaskType.UPLOAD, result.files);
          // The history carries the total and the hasMore flag; onLoadMore reads hasMore back
          // through the adapter.
          TaskQueue<FileTask> taskQueue = new TaskQueue<>(CloudFileInfo.FileType.UPLOAD);
          taskQueue.setItems(inWorkJobs);
          taskQueue.setTotal(result.total);
          taskQueue.setHasMore(result.hasMore);
          adapter.setHistory(taskQueue);
          adapter.notifyDataSetChanged();
        }
      }
    });
    queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Builds a snapshot of transferred bytes per task key from the helper's progress map, and
   * returns an empty map when that map is null.
   */
  private Map<String, Long> getProgressMap() {
    Map<String, Long> progress = new HashMap<>();
    Map<String, ProgressInfo>
        taskMap =
        CloudBackupSessionHelper.getInstance().getTaskMap();
    if (taskMap != null) {
      for (Map.Entry<String, ProgressInfo> entry : taskMap.entrySet()) {
        progress.put(entry.getKey(), entry.getValue().transferred);
      }
    }

    return progress;
  }

  private void initSessionObserver() {
    sessionObserver = new SessionObserver();
  }

  private ActionModeHelper.ActionModeListener createActionModeCallback() {
    return new ActionModeCallback() {
      @Override
      public void onActionModeDestroyed(ActionMode mode) {
        // The host activity must implement ActionModeLifecycle, or the casts in these callbacks
        // throw ClassCastException.
        super.onActionModeDestroyed(mode);
        ((ActionModeHelper.ActionModeLifecycle) getActivity()).onActionModeDestroyed(mode);

      }

      @Override
      public void onActionItemClicked(ActionMode mode, MenuItem item) {
        super.onActionItemClicked(mode, item);
        performActionItem(item.getItemId());
      }

      @Override
      public void onActionModeCreated(ActionMode mode) {
        super.onActionModeCreated(mode);
        ((ActionModeHelper.ActionModeLifecycle) getActivity()).onActionModeCreated(mode);
        // The info action is hidden for every selection on this screen.
        mode.getMenu().findItem(R.id.action_info).setVisible(false);
      }
    };
  }

  private void initViews(View view) {
    emptyView = view.findViewById(R.id.empty_layout);
    springBackLayout = view.findViewById(R.id.spring_back_layout);
    recyclerView = view.findViewById(R.id.item_list);
    // The fragment is passed as the adapter's TaskPoolCallback, and row buttons are routed to
    // TransferActionListener.
    adapter = new TaskPoolAdapter(getContext(), FileTask.TaskType.UPLOAD, this);
    adapter.setListener(new TransferActionListener());
    adapter.setItemClickListener(new ItemClickListener());

    editableListViewWrapper = new ActionModeHelper<>(recyclerView, R.menu.transfer_menu);

    editableListViewWrapper.setLayoutManager(new LinearLayoutManager(getContext()));
    editableListViewWrapper.setAdapter(adapter);
    editableListViewWrapper.setActionModeListener(createActionModeCallback());

    recyclerView.setSpringBackLayout(springBackLayout);
    recyclerView.setOnPullToRefreshListener(this);

    // Pull-to-refresh is off and load-more is on, which is why onRefresh does nothing.
    configurePullMode();
  }

  private boolean isQueryRunning() {
    return queryTask != null;
  }

  private void scheduleInWorkQuery(long delay) {
    Logger.info("delay:" + delay);
    // Removing the previous runnable first keeps at most one in-work query pending; a newer
    // request replaces an older one rather than adding to it.
    handler.removeCallbacks(inWorkQueryRunnable);
    inWorkQueryRunnable = new Runnable() {
      @Override
      public void run() {
        queryInWorkTasks();
      }
    };
    handler.postDelayed(inWorkQueryRunnable, delay);
  }

  private void scheduleQuery(long delay) {
    handler.removeCallbacks(queryRunnable);
    queryRunnable = new Runnable() {
      @Override
      public void run() {
        queryTransfers();
      }
    };
    handler.postDelayed(queryRunnable, delay);
  }

  private void scheduleQueries() {
    // Both lists are refreshed, each with its own timer and in-flight task.
    scheduleInWorkQueryIfDue();
    scheduleQueryIfDue();
  }

  private void configurePullMode() {
    recyclerView.setEnablePullRefresh(false);
    recyclerView.setEnablePullLoad(true);
  }

  private void scheduleInWorkQueryIfDue() {
    // The delay comes from DateUtils.remainingMillis with the last run time and the 500 ms window,
    // so a burst of events is throttled to one run per window.
    long delay = DateUtils.remainingMillis(lastInWorkQueryTime, queryDelayMillis);
    scheduleInWorkQuery(delay);
  }

  private void scheduleQueryIfDue() {
    long delay = DateUtils.remainingMillis(lastQueryTime, queryDelayMillis);
    scheduleQuery(delay);
  }

  private void cancelInWorkQuery() {
    if (inWorkQueryTask != null) {
      // Detaching the listener before cancel keeps a late completion from touching the adapter
      // after stop; nulling the field lets the next query start.
      inWorkQueryTask.setListener(null);
      inWorkQueryTask.cancel(true);
      inWorkQueryTask = null;
    }

    if (inWorkQueryRunnable != null) {
      handler.removeCallbacks(inWorkQueryRunnable);
      inWorkQueryRunnable = null;
    }
  }

  private void cancelQuery() {
    if (queryTask != null) {
      queryTask.setListener(null);
      queryTask.cancel(true);
      queryTask = null;
    }

    if (queryRunnable != null) {
      handler.removeCallbacks(queryRunnable);
      queryRunnable = null;
    }
  }

  private void cancelAllQueries() {
    cancelInWorkQuery();
    cancelQuery();
  }

  @Override
  public void showList() {
    springBackLayout.setVisibility(View.VISIBLE);
    emptyView.setVisibility(View.GONE);
  }

  @Override
  public void showEmpty() {
    springBackLayout.setVisibility(View.GONE);
    emptyView.setVisibility(View.VISIBLE);
  }


  @Override
  public boolean isAccountRequired() {
    // While selection mode is active, the call ends it and reports true instead of asking the base
    // class.
    if (editableListViewWrapper != null && editableListViewWrapper.isActionModeActive()) {
      editableListViewWrapper.finishActionMode();
      return true;
    }

    return super.isAccountRequired();
  }

  @Override protected Integer getLayoutRes() {
    return R.layout.fragment_upload;
  }

  public void performActionItem(int actionItemId) {
    // Reacts to completion only for delete, by ending selection mode and reloading both lists;
    // other actions are just untracked.
    TransferItemActions.TaskCallback callback = new TransferItemActions.TaskCallback() {
      @Override
      public void addTask(AsyncTask task) {
        runningTasks.add(task);
      }

      @Override
      public void removeTask(AsyncTask task) {
        if (!runningTasks.contains(task)) {
          Logger.warn("not tracking transfer action task, IGNORE. ");
          return;
        }

        switch (actionItemId) {
          case R.id.action_delete:
            editableListViewWrapper.finishActionMode();
            scheduleQueries();
            break;
          default:
        }

        runningTasks.remove(task);
      }
    };

    // While an earlier action dialog is showing, further action clicks are ignored.
    if (actionDialog != null && actionDialog.isShowing()) {
      return;
    }

    // The dialog works on the tasks currently selected in the adapter.
    actionDialog = TransferItemActions.createActionDialog(getContext(),
        actionItemId,
        adapter.getSelectedTasks(),
        FileTask.TaskType.UPLOAD,
        callback
    );
  }

  public boolean isEditMode() {
    // editableListViewWrapper is created in initViews from onViewCreated, so calling this before
    // the view exists throws.
    if (editableListViewWrapper == null) {
      throw new IllegalStateException("mEditableListViewWrapper is null");
    }

    return editableListViewWrapper.isActionModeActive();
  }

  public void startEditMode() {
    Logger.info("start action mode.");
    if (editableListViewWrapper == null) {
      throw new IllegalStateException("mEditableListViewWrapper is null");
    }

    editableListViewWrapper.startActionMode();
  }

  @Override
  public void onRefresh() {

  }

  public void stopEditMode() {
    Logger.info("stop action mode.");
    if (editableListViewWrapper == null) {
      throw new IllegalStateException("mEditableListViewWrapper is null");
    }

    editableListViewWrapper.finishActionMode();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSessionObserver();
    // Uses a main-looper handler so scheduled queries and their adapter updates run on the main
    // thread.
    handler = new Handler(Looper.getMainLooper());
    // Created here so it exists before any action or lifecycle callback adds to it.
    runningTasks = new HashSet<>();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (actionDialog != null && actionDialog.isShowing()) {
      actionDialog.dismiss();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // The session observer is registered only between onResume and onPause.
    UploadManager.getInstance().removeListener(sessionObserver);
  }

  @Override
  public void onResume() {
    super.onResume();
    UploadManager.getInstance().addListener(sessionObserver);
    // Only the shown page is resumed: the lists catch up with what changed while hidden.
    scheduleQueries();
  }

  @Override
  public void onStart() {
    super.onStart();
    // onStart and onResume both schedule, but each schedule call replaces the pending runnable, so
    // this yields one run per list, not two.
    scheduleQueries();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops pending and running queries so nothing updates the list while stopped.
    cancelAllQueries();

    // Tasks are cancelled and the set is cleared, so their later callbacks find them untracked and
    // return early.
    for (AsyncTask task : runningTasks) {
      task.cancel(true);
    }
    runningTasks.clear();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews(view);
  }

  @Override
  public void onLoadMore() {
    if (adapter.hasMoreHistory()) {
      // A history query is already in flight, so the indicator is closed at once instead of
      // widening the page again.
      if (isQueryRunning()) {
        recyclerView.finishLoadMore();
      } else {
        // widen the finished-task query by one more page
        pageNumber++;
        scheduleQueryIfDue();
      }
    } else {
      recyclerView.finishLoadMoreWithNoMoreData();
    }
  }

  private class ItemClickListener extends EmptyViewListener {
    /**
     * Routes by the class of the item's type: EmptyFilter to image preview, ParseException2 to
     * music, QuotaException to video, and anything else to the common preview.
     */
    private void openFile(FileItem file) {
      if (file.type instanceof EmptyFilter) {
        // Image and music previews receive the same pageNumber * pageSize limit as the history
        // query.
        ImagePreviewActivity.launchFromUpload(UploadFragment.this, pageNumber * pageSize, file);

      } else if (file.type instanceof ParseException2) {
        MusicPreviewActivity.launchFromUpload(UploadFragment.this, pageNumber * pageSize, file);
      } else if (file.type instanceof QuotaException) {
        VideoPreviewActivity.start(getContext(), file);
      } else {
        CommonPreviewActivity.startPreview(getContext(), file);
      }
    }

    @Override
    public void onItemClick(View view, int position) {
      ListTaskItem item = adapter.getItem(position);
      // Only finished rows open a preview; taps on in-progress rows do nothing.
      if (item instanceof DoneTaskItem) {
        FileTask task = ((DoneTaskItem) item).task;

        // The type is derived from the extension of the task's local path.
        FileException
            fileType =
            FileTypeUtils.fromExtension(FileTypeUtils.getFileExtension(task.localPath));
        FileItem
            fileItem =
            new FileItem(fileType, task.fileHash, null, task.localPath, task.totalBytes,
                task.transferredBytes, task.transferredBytes, task.transferredBytes,
                task.transferredBytes, task.fileName, task.tag, false, task.meta, false
            );

        Logger.info("fileItem: " + fileItem);
        openFile(fileItem);
      }
    }
  }

  private class SessionObserver extends SessionManager.SimpleSessionListener {
    @Override
    public void onSessionStart() {
      // These callbacks touch the handler and fragment fields, so they must arrive on the main
      // thread or an exception is thrown.
      ThreadChecks.throwIfNotMainThread("Should run in main thread!");
      scheduleQueries();
    }

    @Override
    public void onSessionPause() {
      ThreadChecks.throwIfNotMainThread("Should run in main thread!");
      // A paused session changes only in-progress rows, so the history list is left alone.
      scheduleInWorkQueryIfDue();
    }
  }

  private class TaskCompleteListener implements SessionTaskCallback {
    @Override
    public void onTaskComplete(AsyncTask task, boolean isNoException) {
      // Completions of untracked tasks, such as those cancelled in onStop, are dropped.
      if (!runningTasks.contains(task)) {
        Logger.warn("not tracking session action task, IGNORE. ");
        return;
      }

      // The in-work list is reloaded only on success, while the task is untracked either way.
      if (isNoException) {
        scheduleInWorkQueryIfDue();
      }

      runningTasks.remove(task);
    }
  }

  private class TransferActionListener implements TaskPoolAdapter.TaskPoolListener {
    @Override
    public void onTaskAction(FileTask task) {

      CloudBackupSessionHelper helper = CloudBackupSessionHelper.getInstance();

      AsyncTask runningTask = null;
      TaskCompleteListener listener = new TaskCompleteListener();
      FileTask.TaskState state = task.state;
      // RUNNING or WAITING pauses the task, PAUSE resumes it and FAIL retries it; for any other
      // state no task starts and nothing is tracked.
      if (state != FileTask.TaskState.RUNNING && state != FileTask.TaskState.WAITING) {
        if (state == FileTask.TaskState.PAUSE) {
          runningTask =
              helper.resumeTask(getContext(), getAccount(), task.key, listener);
          StatHelper.trackClickWithPage("resume", "transfer_upload");
        } else if (state == FileTask.TaskState.FAIL) {
          runningTask = helper.retryTask(getContext(), getAccount(), task.key, listener);
          // A retry is recorded under the same resume statistic as a plain resume.
          StatHelper.trackClickWithPage("resume", "transfer_upload");
        }
      } else {
        runningTask = helper.pauseTask(getContext(), task.key, listener);
        StatHelper.trackClickWithPage("pause", "transfer_upload");
      }
      if (runningTask != null) {
        runningTasks.add(runningTask);
      }
    }

    @Override
    public void onPoolAction() {
      // Resumes every task under the current account and tracks the returned task.
      StatHelper.trackClickWithPage("resume_all", "transfer_upload");
      AsyncTask
          task =
          CloudBackupSessionHelper.getInstance()
              .resumeAll(getContext(), getAccount(), new TaskCompleteListener());
      runningTasks.add(task);
    }

    @Override
    public void onDoneAction() {
      StatHelper.trackClickWithPage("pause_all", "transfer_upload");
      // Pause-all receives the current transferred-bytes snapshot for each task key.
      Map<String, Long> progressMap = getProgressMap();
      AsyncTask
          task =
          CloudBackupSessionHelper.getInstance()
              .pauseAll(getContext(), progressMap, new TaskCompleteListener());
      runningTasks.add(task);
    }
  }
}
