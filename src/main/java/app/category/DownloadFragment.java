/*
 * Shows download transfers in one list: running and queued tasks at the top, completed history
 * below, both held by a TaskPoolAdapter. Two background queries fill it on the AsyncTask thread
 * pool: an in-work query for active tasks and a success query for finished ones. A main-looper
 * Handler keeps at most one of each query in flight and spaces their starts about 500 ms apart.
 * Lifecycle events, session start and pause events, and finished pause, resume or delete actions
 * all request a reload of both lists. Action tasks are tracked in a set that onStop cancels and
 * clears.
 */
package app.category;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.CommonPreviewActivity;
import com.miui.newmidrive.ui.ImagePreviewActivity;
import com.miui.newmidrive.ui.MusicPreviewActivity;
import com.miui.newmidrive.ui.VideoPreviewActivity;
import com.miui.newmidrive.ui.widget.recyclerview.RefreshLoadRecyclerView;

import app.actionmode.ActionModeCallback;
import app.cloud.SessionTaskCallback;
import app.cloud.TransferManager;
import app.cloud.file.ProgressInfo;
import app.cloud.file.TaskQueue;
import app.cloud.file.CloudFileInfo.FileType;
import app.file.FileTypeUtils;
import app.filelist.EmptyFilter;
import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.FileTask;
import app.filelist.FileTask.TaskState;
import app.filelist.FileTask.TaskType;
import app.filelist.ParseException2;
import app.filelist.QuotaException;
import app.filetask.FileListLoadTask;
import app.filetask.FileListLoadTask.FileListListener;
import app.filetask.FileListLoadTask.FileListResult;
import app.filetask.SuccessQueryTask;
import app.filetask.SuccessQueryTask.SuccessQueryListener;
import app.filetask.SuccessQueryTask.SuccessQueryResult;
import app.files.DoneTaskItem;
import app.files.ListTaskItem;
import app.list.ActionModeHelper;
import app.list.ActionModeHelper.ActionModeLifecycle;
import app.list.ActionModeHelper.ActionModeListener;
import app.list.OnPullToRefreshListener;
import app.log.Logger;
import app.preview.PathAdapter;
import app.preview.TaskPoolAdapter;
import app.preview.TaskPoolAdapter.TaskPoolListener;
import app.session2.DownloadManager;
import app.session2.SessionManager.SimpleSessionListener;
import app.stats.StatHelper;
import app.transfer.TransferItemActions;
import app.ui2.EmptyViewListener;
import app.util.DateUtils;
import app.util.FileUtils;
import app.util.MediaScanner;
import app.util.MiDriveCache;
import app.util.TaskUtils;
import app.util.ThreadChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import miuix.appcompat.app.o_2;
import miuix.springback.view.SpringBackLayout;

public class DownloadFragment extends BaseAccountFragment implements OnPullToRefreshListener, TaskPoolAdapter.TaskPoolCallback {
   private o_2 actionDialog;
   private ActionModeHelper<ListTaskItem> editableListWrapper;
   private View emptyView;
   private Handler handler;
   /**
    * Non-null only while an in-work query is in flight. Its callback compares itself with this
    * field, so replacing or clearing the field discards that task's result.
    */
   private FileListLoadTask inWorkQueryTask;
   /**
    * The pending delayed start for the in-work query, if any. Each post replaces it, so at most
    * one start is ever queued.
    */
   private Runnable inWorkQueryRunnable;
   /**
    * Wall-clock time of the last in-work query start, used by scheduleInWorkQuery to space out
    * starts.
    */
   private long inWorkQueryTime;
   private LinearLayout listLayout;
   private RefreshLoadRecyclerView listView;
   private PathAdapter pathAdapter;
   private TextView pathView;
   /**
    * One-based count of history pages loaded. The success query asks for page * 200 records, so
    * page 3 requests 600, and each result replaces the whole history.
    */
   private int page;
   private final int pageSize = 200;
   private final long refreshDelay = 500L;
   private SessionCallback sessionListener;
   /**
    * Action tasks started from this fragment. Callbacks ignore any task not in this set, so tasks
    * cleared by onStop can no longer change the list.
    */
   private Set<AsyncTask> runningTasks;
   private SuccessQueryTask successQueryTask;
   private Runnable successQueryRunnable;
   private long successQueryTime;
   private TaskPoolAdapter transferAdapter;

   public DownloadFragment() {
      this.page = 1;
   }

   /**
    * Instead of running two in-work queries at once, a busy query pushes the new request back by
    * 500 ms. The pending-runnable field is cleared because this call may be that runnable firing.
    */
   private void startInWorkQuery() {
      if (this.inWorkQueryTask != null) {
         this.postInWorkQuery(500L);
      } else {
         Logger.debug("Download do query in work task");
         this.inWorkQueryRunnable = null;
         this.inWorkQueryTime = System.currentTimeMillis();
         this.inWorkQueryTask = new FileListLoadTask(this.getContext(), TaskType.DOWNLOAD);
         this.inWorkQueryTask.setListener(new FileListListener() {
            @Override
            public void onFileListLoaded(FileListLoadTask task) {
               // The result is dropped if the task was cancelled or has been replaced. The field
               // is cleared before the adapter is touched, so a later start is not deferred again.
               if (!task.isCancelled() && DownloadFragment.this.inWorkQueryTask == task) {
                  DownloadFragment.this.inWorkQueryTask = null;
                  FileListResult result = task.getResult();
                  // On a null result the adapter keeps the tasks it already shows.
                  if (result == null) {
                     Logger.warning("inwork job query failed. ");
                  } else {
                     List<FileTask> tasks = TaskUtils.toSessionJobs(TaskType.DOWNLOAD, result.files);
                     DownloadFragment.this.transferAdapter.setTasks(tasks);
                     DownloadFragment.this.transferAdapter.notifyDataChanged();
                  }
               }
            }
         });
         this.inWorkQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
   }

   private void startSuccessQuery() {
      if (this.successQueryTask != null) {
         this.postSuccessQuery(500L);
      } else {
         Logger.debug("Download do query success task");
         this.successQueryRunnable = null;
         this.successQueryTime = System.currentTimeMillis();
         // The limit covers every page loaded so far, not just the next one, because the history
         // is rebuilt from this single result.
         this.successQueryTask = new SuccessQueryTask(this.getContext(), TaskType.DOWNLOAD, this.page * 200);
         this.successQueryTask.setListener(new SuccessQueryListener() {
            @Override
            public void onQueryFinished(SuccessQueryTask task) {
               if (!task.isCancelled() && DownloadFragment.this.successQueryTask == task) {
                  DownloadFragment.this.successQueryTask = null;
                  // The load-more footer is stopped on every completion, including a failed query,
                  // so it does not stay stuck.
                  DownloadFragment.this.listView.finishLoadMore();
                  SuccessQueryResult result = task.getResult();
                  if (result == null) {
                     Logger.warning("inwork job query failed. ");
                  } else {
                     List<FileTask> tasks = TaskUtils.toSessionJobs(TaskType.DOWNLOAD, result.files);
                     TaskQueue history = new TaskQueue(FileType.DOWNLOAD);
                     history.setItems(tasks);
                     history.setStatus(result.status);
                     history.setTotal(result.total);
                     history.setHasMore(result.hasMore);
                     DownloadFragment.this.transferAdapter.setHistory(history);
                     DownloadFragment.this.transferAdapter.notifyDataChanged();
                     // Finished downloads are passed to the media scanner each time history loads,
                     // including when the same files come back again.
                     if (!tasks.isEmpty()) {
                        List<String> scanFiles = new ArrayList();

                        // content URIs are not handed to the media scanner
                        for (FileTask fileTask : tasks) {
                           if (!fileTask.fileName.startsWith("content")) {
                              scanFiles.add(fileTask.fileName);
                           }
                        }

                        // If every entry is a content reference, no scan is started.
                        if (!scanFiles.isEmpty()) {
                           MediaScanner.scanFilesAfterTransfer(DownloadFragment.this.getContext(), (String[])scanFiles.toArray(new String[0]), DownloadFragment.this.getAccount());
                        }
                     }

                  }
               }
            }
         });
         this.successQueryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      }
   }

   /**
    * Snapshots the bytes transferred per task key from TransferManager's progress map for
    * pauseAll. A null map yields an empty map rather than null.
    */
   private Map<String, Long> getFileSizes() {
      Map<String, Long> fileSizes = new HashMap();
      Map<String, ProgressInfo> progressMap = TransferManager.getInstance().getProgressMap();
      if (progressMap != null) {
         for (Map.Entry<String, ProgressInfo> entry : progressMap.entrySet()) {
            fileSizes.put(entry.getKey(), entry.getValue().transferred);
         }
      }

      return fileSizes;
   }

   /**
    * A horizontal list of path segments under the fixed "download to" label. updatePathText fills
    * it on each resume.
    */
   private void initPathBar(View root) {
      this.pathView = (TextView)root.findViewById(R.id.download_path);
      RecyclerView pathList = (miuix.recyclerview.widget.RecyclerView)root.findViewById(R.id.scroll_container);
      this.pathAdapter = new PathAdapter(this.getContext());
      androidx.recyclerview.widget.LinearLayoutManager layoutManager = new androidx.recyclerview.widget.LinearLayoutManager(this.getContext());
      layoutManager.setOrientation(RecyclerView.HORIZONTAL);
      pathList.setLayoutManager(layoutManager);
      pathList.setAdapter(this.pathAdapter);
   }

   /**
    * Action-mode start and end events are forwarded to the host activity, which must implement
    * ActionModeLifecycle or the cast fails.
    */
   private ActionModeListener createEditCallback() {
      return new ActionModeCallback() {
         @Override
         public void onActionModeDestroyed(ActionMode mode) {
            ((ActionModeLifecycle)DownloadFragment.this.getActivity()).onActionModeDestroyed(mode);
         }

         @Override
         public void onActionItemClicked(ActionMode mode, MenuItem item) {
            super.onActionItemClicked(mode, item);
            DownloadFragment.this.showActionDialog(item.getItemId());
         }

         @Override
         public void onSelectionUpdated(ActionMode mode) {
            super.onSelectionUpdated(mode);
            // The info item is enabled only when the adapter holds exactly one item and that item
            // is a DONE_TASK. With two items, or one in-progress item, it stays disabled.
            mode.getMenu().findItem(R.id.action_info).setEnabled(DownloadFragment.this.isSingleDoneTask());
         }

         @Override
         public void onActionModeCreated(ActionMode mode) {
            super.onActionModeCreated(mode);
            ((ActionModeLifecycle)DownloadFragment.this.getActivity()).onActionModeCreated(mode);
         }
      };
   }

   /**
    * The list is wrapped by ActionModeHelper, which inflates transfer_menu for selection mode. The
    * adapter reports item-count changes back through this fragment's showList and showEmpty.
    */
   private void initListViews(View root) {
      this.listLayout = (LinearLayout)root.findViewById(R.id.item_list_layout);
      this.emptyView = root.findViewById(R.id.empty_layout);
      this.listView = (RefreshLoadRecyclerView)root.findViewById(R.id.item_list);
      this.transferAdapter = new TaskPoolAdapter(this.getContext(), TaskType.DOWNLOAD, this);
      this.transferAdapter.setListener(new TransferActionListener());
      this.transferAdapter.setItemClickListener(new FilePreviewClickListener());
      this.editableListWrapper = new ActionModeHelper(this.listView, R.menu.transfer_menu);
      this.editableListWrapper.setLayoutManager(new LinearLayoutManager(this.getContext()));
      this.editableListWrapper.setAdapter(this.transferAdapter);
      this.editableListWrapper.setActionModeListener(this.createEditCallback());
      SpringBackLayout springBackLayout = (SpringBackLayout)root.findViewById(R.id.spring_back_layout);
      this.listView.setSpringBackLayout(springBackLayout);
      this.listView.setOnPullToRefreshListener(this);
      // Pull-to-refresh is turned off, which is why onRefresh is empty. Pull-to-load drives
      // history paging through onLoadMore.
      this.setupPullRefresh();
   }

   private void initSessionListener() {
      this.sessionListener = new SessionCallback();
   }

   private boolean hasSuccessQuery() {
      return this.successQueryTask != null;
   }

   private boolean isSingleDoneTask() {
      List<ListTaskItem> items = new ArrayList(this.transferAdapter.getItems());
      return items.size() == 1 && ((ListTaskItem)items.get(0)).type == ListTaskItem.TaskType.DONE_TASK;
   }

   /**
    * Removing the previous runnable before posting merges repeated requests. Several reloads
    * within the delay give one query start.
    */
   private void postInWorkQuery(long delay) {
      this.handler.removeCallbacks(this.inWorkQueryRunnable);
      this.inWorkQueryRunnable = new Runnable() {
         @Override
         public void run() {
            DownloadFragment.this.startInWorkQuery();
         }
      };
      this.handler.postDelayed(this.inWorkQueryRunnable, delay);
   }

   private void postSuccessQuery(long delay) {
      this.handler.removeCallbacks(this.successQueryRunnable);
      this.successQueryRunnable = new Runnable() {
         @Override
         public void run() {
            DownloadFragment.this.startSuccessQuery();
         }
      };
      this.handler.postDelayed(this.successQueryRunnable, delay);
   }

   private void reloadQueries() {
      this.scheduleInWorkQuery();
      this.scheduleSuccessQuery();
   }

   private void setupPullRefresh() {
      this.listView.setEnablePullRefresh(false);
      this.listView.setEnablePullLoad(true);
   }

   /**
    * The delay comes from DateUtils.remainingMillis, using the last start time and the 500 ms
    * interval.
    */
   private void scheduleInWorkQuery() {
      long waitTime = DateUtils.remainingMillis(this.inWorkQueryTime, 500L);
      this.postInWorkQuery(waitTime);
   }

   private void scheduleSuccessQuery() {
      long waitTime = DateUtils.remainingMillis(this.successQueryTime, 500L);
      this.postSuccessQuery(waitTime);
   }

   /**
    * The listener is detached before cancelling, so a task already finishing cannot deliver into
    * the adapter. The field is then nulled so the next start does not see a busy query.
    */
   private void cancelInWorkQuery() {
      if (this.inWorkQueryTask != null) {
         this.inWorkQueryTask.setListener(null);
         this.inWorkQueryTask.cancel(true);
         this.inWorkQueryTask = null;
      }

      if (this.inWorkQueryRunnable != null) {
         this.handler.removeCallbacks(this.inWorkQueryRunnable);
         this.inWorkQueryRunnable = null;
      }

   }

   private void cancelSuccessQuery() {
      if (this.successQueryTask != null) {
         this.successQueryTask.setListener(null);
         this.successQueryTask.cancel(true);
         this.successQueryTask = null;
      }

      if (this.successQueryRunnable != null) {
         this.handler.removeCallbacks(this.successQueryRunnable);
         this.successQueryRunnable = null;
      }

   }

   private void cancelQueries() {
      this.cancelInWorkQuery();
      this.cancelSuccessQuery();
   }

   /**
    * The external-storage root is cut off as a plain string prefix before the path is split. For
    * example, with root "/sdcard", "/sdcard/A/B" becomes "/A/B". A download dir outside that root
    * is split whole.
    */
   private void updatePathText() {
      this.pathView.setText(this.getString(R.string.download_to));
      String downloadRoot = MiDriveCache.getDownloadDir(this.getContext()).getAbsolutePath();
      String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
      if (downloadRoot.startsWith(sdRoot)) {
         downloadRoot = downloadRoot.substring(sdRoot.length());
      }

      List<String> paths = FileUtils.splitPath(downloadRoot);
      this.pathAdapter.setTextColorRes(R.color.day_black_night_white_50);
      this.pathAdapter.setArrowRes(R.drawable.ic_picker_right_arrow_opacity_30);
      this.pathAdapter.setArrowVisible(false);
      this.pathAdapter.setPaths(paths);
      this.pathAdapter.notifyDataChanged();
   }

   @Override
   public void showList() {
      Logger.debug("OnItemCountCallBack");
      this.listLayout.setVisibility(View.VISIBLE);
      this.emptyView.setVisibility(View.GONE);
   }

   @Override
   public void showEmpty() {
      Logger.debug("OnItemCountCallBack");
      this.listLayout.setVisibility(View.GONE);
      this.emptyView.setVisibility(View.VISIBLE);
   }

   /**
    * While selection mode is active, this call ends selection mode and returns true without asking
    * the base class.
    */
   @Override
   public boolean isAccountRequired() {
      if (this.editableListWrapper != null && this.editableListWrapper.isActionModeActive()) {
         this.editableListWrapper.finishActionMode();
         return true;
      } else {
         return super.isAccountRequired();
      }
   }

   @Override
   public Integer getLayoutRes() {
      return R.layout.fragment_download;
   }

   /**
    * Tasks started by the dialog are tracked like other action tasks. When one is removed after a
    * delete, selection mode ends and both lists reload. Other actions are only untracked.
    */
   public void showActionDialog(final int actionId) {
      TransferItemActions.TaskCallback callback = new TransferItemActions.TaskCallback() {
         @Override
         public void addTask(AsyncTask task) {
            DownloadFragment.this.runningTasks.add(task);
         }

         @Override
         public void removeTask(AsyncTask task) {
            if (!DownloadFragment.this.runningTasks.contains(task)) {
               Logger.warning("not tracking transfer action task, IGNORE. ");
            } else {
               if (R.id.action_delete == actionId) {
                  DownloadFragment.this.editableListWrapper.finishActionMode();
                  DownloadFragment.this.reloadQueries();
               }

               DownloadFragment.this.runningTasks.remove(task);
            }
         }
      };
      // A second tap while the dialog is still showing does nothing, so only one dialog exists at
      // a time.
      if (this.actionDialog == null || !this.actionDialog.isShowing()) {
         this.actionDialog = TransferItemActions.createActionDialog(this.getContext(), actionId, this.transferAdapter.getSelectedTasks(), TaskType.DOWNLOAD, callback);
      }

   }

   /**
    * Throws until onViewCreated has built the list wrapper.
    */
   public boolean isEditMode() {
      if (this.editableListWrapper == null) {
         throw new IllegalStateException("mEditableListViewWrapper is null");
      } else {
         return this.editableListWrapper.isActionModeActive();
      }
   }

   @Override
   public void onRefresh() {
   }

   public void startEditMode() {
      Logger.debug("start action mode.");
      if (this.editableListWrapper == null) {
         throw new IllegalStateException("mEditableListViewWrapper is null");
      } else {
         this.editableListWrapper.startActionMode();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Posting to the main looper makes queued query starts and their result handling run on the
      // UI thread, where the query fields are read and written.
      this.handler = new Handler(Looper.getMainLooper());
      this.runningTasks = new HashSet();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      if (this.actionDialog != null && this.actionDialog.isShowing()) {
         this.actionDialog.dismiss();
      }

   }

   @Override
   public void onPause() {
      super.onPause();
      // The session listener is registered only between onResume and onPause, so session events in
      // the background do not trigger queries.
      DownloadManager.getInstance().removeListener(this.sessionListener);
   }

   @Override
   public void onResume() {
      super.onResume();
      DownloadManager.getInstance().addListener(this.sessionListener);
      this.updatePathText();
      // Only the shown page is resumed: the lists catch up with what changed while hidden.
      this.reloadQueries();
   }

   @Override
   public void onStart() {
      super.onStart();
      // onResume usually follows and calls reloadQueries again. Because each post replaces the
      // pending runnable, the two calls give one query of each kind.
      this.reloadQueries();
   }

   @Override
   public void onStop() {
      super.onStop();
      // Both queries are cancelled first. Then every tracked action task is cancelled and the set
      // cleared, so their late callbacks fail the contains check and are ignored.
      this.cancelQueries();

      for (AsyncTask task : this.runningTasks) {
         task.cancel(true);
      }

      this.runningTasks.clear();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      this.initListViews(view);
      this.initPathBar(view);
      // The session listener is created here, before onResume registers it.
      this.initSessionListener();
   }

   public void stopEditMode() {
      Logger.debug("stop action mode.");
      if (this.editableListWrapper == null) {
         throw new IllegalStateException("mEditableListViewWrapper is null");
      } else {
         this.editableListWrapper.finishActionMode();
      }
   }

   @Override
   public void onLoadMore() {
      // A new page is requested only when the adapter reports more history and no success
      // query is in flight. An in-flight query only ends the refresh spinner.
      if (this.transferAdapter.hasMoreHistory()) {
         if (this.hasSuccessQuery()) {
            this.listView.finishLoadMore();
         } else {
            // Going from page 1 to page 2 makes the next success query ask for 400 records.
            ++this.page;
            this.scheduleSuccessQuery();
         }
      } else {
         // With no more history, the footer switches to its no-more-data state instead of
         // querying.
         this.listView.finishLoadMoreWithNoMoreData();
      }

   }

   /**
    * Only finished downloads respond to taps. The task's local path is turned into a FileItem for
    * the matching preview screen, with the transferred byte count used in several size and
    * progress slots.
    */
   private class FilePreviewClickListener extends EmptyViewListener {
      @Override
      public void onItemClick(View view, int position) {
         ListTaskItem taskItem = (ListTaskItem)DownloadFragment.this.transferAdapter.getItem(position);
         if (taskItem instanceof DoneTaskItem) {
            FileTask task = ((DoneTaskItem)taskItem).task;
            // The category is chosen from the local file's extension, not from anything stored
            // with the task.
            FileCategory fileCategory = FileTypeUtils.fromExtension(FileTypeUtils.getFileExtension(task.localPath));
            FileItem fileItem = new FileItem(fileCategory, task.fileHash, (String)null, task.localPath, task.totalBytes, task.transferredBytes, task.transferredBytes, task.transferredBytes, task.transferredBytes, task.fileName, task.tag, true, (String)null, false);
            Logger.debug("fileItem: " + fileItem);
            // If the path is empty or its content is missing, a "file does not exist" toast is
            // shown instead of opening a preview.
            if (!TextUtils.isEmpty(fileItem.getFilePath()) && !FileUtils.isContentMissing(DownloadFragment.this.getContext(), fileItem.getFilePath())) {
               this.previewFile(fileItem);
            } else {
               Toast.makeText(DownloadFragment.this.getContext(), R.string.exception_file_no_exist, Toast.LENGTH_SHORT).show();
            }
         }

      }

      /**
       * The preview screen is chosen by category type. Image and music previews also receive page
       * * 200, the same record count the history query uses.
       */
      private void previewFile(FileItem item) {
         FileCategory category = item.type;
         if (category instanceof EmptyFilter) {
            ImagePreviewActivity.launchFromDownload(DownloadFragment.this, DownloadFragment.this.page * 200, item);
         } else if (category instanceof ParseException2) {
            MusicPreviewActivity.launchFromDownload(DownloadFragment.this, DownloadFragment.this.page * 200, item);
         } else if (category instanceof QuotaException) {
            VideoPreviewActivity.start(DownloadFragment.this.getContext(), item);
         } else {
            CommonPreviewActivity.startPreview(DownloadFragment.this.getContext(), item);
         }
      }
   }

   /**
    * Any session start or pause reloads both lists. Each event is checked with
    * ThreadChecks.throwIfNotMainThread before the reload.
    */
   private class SessionCallback extends SimpleSessionListener {
      @Override
      public void onSessionStart() {
         ThreadChecks.throwIfNotMainThread("Should run in main thread!");
         DownloadFragment.this.reloadQueries();
      }

      @Override
      public void onSessionPause() {
         ThreadChecks.throwIfNotMainThread("Should run in main thread!");
         DownloadFragment.this.reloadQueries();
      }
   }

   /**
    * Completion of a tracked pause, resume, retry or resume-all task. Only a callback with
    * taskFinished true refreshes the in-work list. The task is untracked either way.
    */
   private class TaskCallback implements SessionTaskCallback {
      @Override
      public void onTaskComplete(AsyncTask task, boolean taskFinished) {
         if (!DownloadFragment.this.runningTasks.contains(task)) {
            Logger.warning("not tracking session action task, IGNORE. ");
         } else {
            if (taskFinished) {
               DownloadFragment.this.scheduleInWorkQuery();
            }

            DownloadFragment.this.runningTasks.remove(task);
         }
      }
   }

   private class TransferActionListener implements TaskPoolListener {
      @Override
      public void onTaskAction(FileTask task) {
         TransferManager transferManager = TransferManager.getInstance();
         AsyncTask runningTask = null;
         SessionTaskCallback callback = new TaskCallback();
         // RUNNING or WAITING tasks are paused, PAUSE tasks resumed, and FAIL tasks retried. In
         // any other state nothing starts and nothing is tracked.
         if (task.state != TaskState.RUNNING && task.state != TaskState.WAITING) {
            if (task.state == TaskState.PAUSE) {
               runningTask = transferManager.resumeTask(DownloadFragment.this.getContext(), DownloadFragment.this.getAccount(), task.key, callback);
               StatHelper.trackClickWithPage("resume", "transfer_download");
            } else if (task.state == TaskState.FAIL) {
               runningTask = transferManager.retryTask(DownloadFragment.this.getContext(), DownloadFragment.this.getAccount(), task.key, callback);
               StatHelper.trackClickWithPage("resume", "transfer_download");
            }
         } else {
            runningTask = transferManager.pauseTask(DownloadFragment.this.getContext(), task.key, callback);
            StatHelper.trackClickWithPage("pause", "transfer_download");
         }

         // Only a task actually returned by TransferManager is tracked.
         if (runningTask != null) {
            DownloadFragment.this.runningTasks.add(runningTask);
         }

      }

      @Override
      public void onPoolAction() {
         StatHelper.trackClickWithPage("resume_all", "transfer_download");
         AsyncTask runningTask = TransferManager.getInstance().resumeAll(DownloadFragment.this.getContext(), DownloadFragment.this.getAccount(), new TaskCallback());
         DownloadFragment.this.runningTasks.add(runningTask);
      }

      @Override
      public void onDoneAction() {
         StatHelper.trackClickWithPage("pause_all", "transfer_download");
         Map<String, Long> fileSizes = DownloadFragment.this.getFileSizes();
         // pauseAll receives the per-key transferred sizes captured just before the call.
         AsyncTask runningTask = TransferManager.getInstance().pauseAll(DownloadFragment.this.getContext(), fileSizes, new TaskCallback());
         DownloadFragment.this.runningTasks.add(runningTask);
      }
   }
}
