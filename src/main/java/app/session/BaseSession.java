package app.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.log.Logger;
import app.session3.SessionParams;
import app.util.ThreadChecks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Session lifecycle base. Tasks submitted before start are buffered and handed to onExecute, and
 * every listener callback is posted to the main looper through handler.
 */
public abstract class BaseSession {
  private final String tag = "BaseSession";
  private ExecutionListener executionListener;
  private final SessionParams params;
  private final SessionListener listener;
  private Context context;
  private boolean executing;
  private boolean finished;
  private Handler handler;
  private Set<SessionTask> pendingTasks;

  public BaseSession(SessionParams sessionParams, SessionListener sessionListener) {
    Objects.requireNonNull(sessionParams, "sessionParams == null");
    Objects.requireNonNull(sessionListener, "sessionListener == null");
    this.params = sessionParams;
    this.listener = sessionListener;
    this.handler = new Handler(Looper.getMainLooper());
    this.pendingTasks = new HashSet<SessionTask>();
  }

  public final boolean start(Context context, ExecutionListener executionListener) {
    Objects.requireNonNull(context, "context == null");
    Objects.requireNonNull(executionListener, "executionListener == null");
    // A session starts at most once. Calling this again, or after finish, returns false and
    // changes nothing.
    if (finished || this.context != null) {
      return false;
    }

    this.context = context;
    this.executionListener = executionListener;
    // The view is valid only during this call, because the backing set is cleared right after.
    // onExecute must copy any tasks it keeps.
    onExecute(executing, Collections.unmodifiableSet(pendingTasks));
    pendingTasks.clear();
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onStart();
      }
    });
    handler.post(new Runnable() {
      @Override
      public void run() {
        listener.onStateChanged();
      }
    });
    return true;
  }

  public final void pause() {
    if (finished) {
      return;
    }
    // Before start this only sets the flag that start passes to onExecute. After start it also
    // calls onPause. A listener is notified only when the flag actually flips, so repeated calls
    // post nothing.
    boolean oldState = executing;
    executing = true;
    if (context != null) {
      onPause();
    }
    if (oldState != executing) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onStateChanged();
        }
      });
    }
  }

  public final void updateContext(Context context) {
    params.startSession(context);
  }

  protected final void finish() {
    // Main thread only, and only once while started. A second call, or a call before start,
    // throws.
    ThreadChecks.throwIfNotMainThread("should be called in the main thread");
    Logger.log(tag, "Session finish.");
    if (finished || context == null) {
      throw new IllegalStateException("not executing or has finished");
    }
    finished = true;
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            listener.onStart();
          }
        });
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            listener.onStateChanged();
          }
        });
    // The posted runnables run in order, so onFinish still receives the context before the next
    // runnable clears it.
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            listener.onFinish(context, BaseSession.this, params);
          }
        });
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            context = null;
            executionListener.onExecutionFinished();
          }
        });
  }

  protected final Context getContext() {
    if (finished || context == null) {
      throw new IllegalStateException("should only be called during executing");
    }
    return context;
  }

  protected final SessionParams getParams() {
    return params;
  }

  /**
   * Main thread only. Before start, tasks are buffered, and equal tasks are kept once because the
   * buffer is a HashSet. After finish they are dropped silently.
   */
  protected final void submitTask(SessionTask task) {
    ThreadChecks.throwIfNotMainThread("should be called in the main thread");
    if (finished) {
      return;
    }
    if (context != null) {
      onTaskSubmitted(task);
    } else {
      pendingTasks.add(task);
    }
  }

  protected abstract void onExecute(boolean executing, Set<SessionTask> pendingTasks);

  protected abstract void onTaskSubmitted(SessionTask sessionTask);

  protected abstract void onPause();

  /**
   * States are compared by identity (==), and name is used only for display. A subclass instance
   * prints its own simple name, e.g. "JobSessionState#RUNNING".
   */
  public static class SessionState {
    public static final SessionState WAITING = new SessionState("WAITING");
    public static final SessionState END = new SessionState("END");

    public final String name;

    public SessionState(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return getClass().getSimpleName() + "#" + name;
    }
  }

  protected interface SessionTask {}

  public interface SessionListener {
    void onStart();

    void onStateChanged();

    void onFinish(Context context, BaseSession session, SessionParams params);
  }

  public interface ExecutionListener {
    void onExecutionFinished();
  }
}
