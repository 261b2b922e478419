/*
 * Renames one file item as a FileOperation by running a FileRenameTask on a single-thread executor
 * owned by this instance. start submits the task and then reports onStarted. The task's state
 * changes arrive at onStateChanged, which on completion either updates the item's title or maps
 * the stop cause to a PageError, then stores result and reports onFinished. cancel detaches this
 * listener before cancelling the task.
 */
package app.convert;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import app.error.ErrorResult;
import app.filelist.FileItem;
import app.filelist2.LoadResult;
import app.filelist2.PageError;
import app.retry.NetworkChecker;
import app.transfer4.BaseTask;
import app.transfer4.StopInfos;
import app.util.Preconditions;
import filetask.FileRenameTask;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class RenameTask extends FileOperation<FileItem> implements
    BaseTask.TaskListener {
  private FileItem fileItem;
  private String newName;
  private OperationCallback callback;
  private LoadResult result;
  private BaseTask.TaskParams client;

  /**
   * Each RenameTask owns one worker thread, so the rename runs off the caller's thread.
   */
  private final Executor threadPool = Executors.newSingleThreadExecutor();
  /**
   * volatile so that a value written in one thread is seen by isRunning and cancel in another.
   */
  private volatile FileRenameTask executor;

  public RenameTask(Context context, FileItem fileItem, String newName,
      OperationCallback callback, Account account) {
    Preconditions.checkNotNull(context, "context is null");
    Preconditions.checkNotNull(fileItem, "fileItem is null");
    Preconditions.checkNotNull(newName, "newName is null");
    Preconditions.checkNotNull(callback, "callback is null");

    this.fileItem = fileItem;
    this.newName = newName;
    this.callback = callback;
    // new Handler() binds to the constructing thread's Looper, so the constructor must run on a
    // thread that has one.
    this.client = new BaseTask.TaskParams(context, account, new Handler());
  }

  /**
   * Unlisted ErrorResult codes and other cause types give null. For example, code 11001 has no
   * rename mapping.
   */
  private PageError mapErrorReason(Throwable cause) {
    PageError pageError = null;

    if (cause instanceof NetworkChecker.NetworkException) {
      pageError = PageError.NETWORK_NOT_AVAILABLE;
    } else if (cause instanceof ErrorResult) {
      int errorCode = ((ErrorResult) cause).code;
      if (errorCode == 10002) {
        pageError = PageError.NAME_ILLEGAL_CHAR;
      } else if (errorCode == 11005) {
        pageError = PageError.NAME_CONFLICT;
      } else if (errorCode == 10008) {
        pageError = PageError.PARAM_ERROR;
      } else if (errorCode == 11002) {
        pageError = PageError.FILE_NO_EXIST;
      } else if (errorCode == 10015) {
        pageError = PageError.NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS;
      }
    }

    return pageError;
  }

  @Override
  public void cancel() {
    FileRenameTask executor = RenameTask.this.executor;
    if (executor != null) {
      // The result becomes canceled only when the task was not already cancelled; executor is
      // cleared either way.
      if (!executor.isCancelled()) {
        executor.setListener(null);
        executor.cancel();

        result = LoadResult.canceled();
      }
    }

    RenameTask.this.executor = null;
  }

  @Override
  public LoadResult getResult() {
    return result;
  }

  @Override
  public Set<FileItem> getFileItems() {
    Set<FileItem> fileItems = new HashSet<FileItem>();
    fileItems.add(fileItem);
    return fileItems;
  }

  @Override
  public OperationType getType() {
    return OperationType.RENAME;
  }

  @Override
  public boolean isRunning() {
    return executor != null;
  }

  public void start() {
    executor = new FileRenameTask(client, fileItem, newName);
    executor.setListener(this);
    threadPool.execute(executor);

    callback.onStarted(this);
  }

  @Override
  public void onStateChanged(BaseTask task) {
    // Only STATE_DONE matters; every other state is ignored.
    if (BaseTask.TaskState.STATE_DONE != task.getState()) {
      return;
    }

    executor.setListener(null);
    if (executor.isSucceeded()) {
      // The local item takes the new name only after the task reports success.
      fileItem.setTitle(newName);
      result = LoadResult.success();
    } else {
      // The stop cause is taken from the task's stop info and mapped to a PageError like any other
      // failure.
      Throwable error = StopInfos.getStopCause(executor.getStopInfo());
      result = LoadResult.failed(mapErrorReason(error));
    }

    RenameTask.this.executor = null;
    callback.onFinished(RenameTask.this);
  }

  @Override
  public void onStepChanged(BaseTask task) {
  }
}
