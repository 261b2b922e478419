/*
 * Runs a task as a step machine on whichever thread calls run, and reports state and step changes
 * to a listener through a Handler. run moves the state from PENDING to RUNNING. It then calls the
 * subclass's doStep again and again, passing back each step it returned, until a null return or a
 * TaskException turns the step into END, and finally moves the state to DONE. cancel may be called
 * from any thread: it interrupts the worker and sets a flag under the instance lock, and a cancel
 * before run goes straight to DONE. stopInfo stays null only when the run succeeds.
 */
package app.transfer4;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Objects;

import app.util.ThreadChecks;
import app.log.Logger;

public abstract class BaseTask implements Runnable {

    /**
     * Always throws; used in catch blocks to turn a lower-level failure into a NetworkException
     * that run records in stopInfo.
     */
    protected static void throwAsNetworkException(Exception e) throws NetworkException {
        throw new NetworkException(e);
    }

    /**
     * Always throws, turning an InterruptedException into the TaskException subtype that StopInfo
     * treats as interrupted rather than retryable.
     */
    protected static void throwAsInterrupted(InterruptedException e) throws InterruptedTaskException {
        throw new InterruptedTaskException(e);
    }

    public static class TaskParams {
        public final Context context;
        public final Account account;
        public final Handler handler;

        public TaskParams(Context context,  Account account, Handler handler) {
            this.context = context;
            this.account = account;
            this.handler = handler;
        }
    }

    /**
     * equals is not overridden, so steps are compared by identity and each step must be a shared
     * constant.
     */
    public static class TaskStep {
        /**
         * A new task holds this step before run, and run passes it to doStep as null.
         */
        public static final TaskStep WAITING = new TaskStep("WAITING");
        /**
         * Terminal step: reaching it makes run leave its loop and move to STATE_DONE.
         */
        public final static TaskStep END = new TaskStep("END");
        public final String name;

        public TaskStep(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "#" + name;
        }
    }

    public enum TaskState {
        STATE_PENDING, STATE_RUNNING, STATE_DONE
    }

    /**
     * Records how a run ended other than by success, or a cancel before run; run builds it on the
     * worker thread.
     */
    public static class StopInfo {
        public final TaskState lastState;
        public final TaskStep lastStep;
        public final TaskException error;
        public final boolean interrupted;

        public StopInfo(TaskState lastState, TaskStep lastStep, TaskException error) {
            this.lastState = lastState;
            this.lastStep = lastStep;
            this.error = error;
            // Also reads the interrupt flag of the constructing thread, which is the worker in
            // run, so a pending interrupt from cancel counts even when the recorded error is a
            // NetworkException.
            this.interrupted = error instanceof InterruptedTaskException ||
                    Thread.currentThread().isInterrupted();
        }

        /**
         * Finished means a retry is not useful. That is the case when there was no error, which
         * only happens for a cancel before run, or when the task was interrupted. Only a
         * non-interrupt error with the flag clear gives false.
         */
        public boolean isFinished() {
            return error  == null ||
                    error instanceof InterruptedTaskException ||
                    interrupted;
        }

        public boolean canRetry() {
            return !isFinished();
        }

        @Override
        public String toString() {
            return "StopInfo{" +
                    "lastState=" + lastState +
                    ", lastStep=" + lastStep +
                    ", error=" + error +
                    ", isInterrupted=" + interrupted +
                    '}';
        }
    }

    public interface TaskListener {
        void onStepChanged(BaseTask task);
        void onStateChanged(BaseTask task);
    }

    public static abstract class TaskException extends Exception {
        public TaskException(Throwable cause) {
            super(cause);
        }
    }


    public static class NetworkException extends TaskException {
        public NetworkException(Exception cause) {
            super(cause);
        }
    }


    public static class InterruptedTaskException extends TaskException {
        public InterruptedTaskException(InterruptedException cause) {
            super(cause);
        }
    }

    private final String taskName;
    /**
     * Volatile because run writes these on the worker thread while getters and listener callbacks
     * read them on other threads.
     */
    private volatile TaskState state;
    private volatile TaskStep step;
    private volatile StopInfo stopInfo;

    private final Context context;
    private final Account account;
    private Handler listenerHandler;
    /**
     * workerThread and cancelled are only touched under the instance lock, which ties cancel to
     * the start and end of run.
     */
    private Thread workerThread;
    private TaskListener listener;
    private boolean cancelled;

    public BaseTask(Context context, Account account, Handler listenerHandler) {
        this(null, context, account, listenerHandler);
    }

    public BaseTask(String taskName, Context context,  Account account, Handler listenerHandler) {
        Objects.requireNonNull(context, "context == null");
        Objects.requireNonNull(account, "account == null");
        Objects.requireNonNull(listenerHandler, "listenerHandler == null");

        // A null or empty name falls back to the runtime subclass name, which is used only in logs
        // and toString.
        this.taskName = TextUtils.isEmpty(taskName) ? getClass().getSimpleName() : taskName;

        this.context = context;
        this.account = account;
        this.listenerHandler = listenerHandler;

        state = TaskState.STATE_PENDING;
        step = TaskStep.WAITING;
    }

    public BaseTask(TaskParams params) {
        this(params.context, params.account, params.handler);
    }

    /**
     * Rejects a repeated state, so each run must go PENDING, RUNNING, DONE, or PENDING straight to
     * DONE when cancelled first. The callback passes the task itself, so a listener calling
     * getState sees the value at delivery time, which may already be later.
     */
    private void setState(final TaskState state) {
        if (this.state == state) {
            throw new IllegalStateException("same state");
        }

        Logger.info("task: " + taskName + " change to state " + state + " from " + this.state);
        this.state = state;

        postToListener(new Runnable() {
            @Override
            public void run() {
                // listener is read on the handler thread, which is the only thread setListener
                // allows to write it.
                if (listener != null)
                    listener.onStateChanged(BaseTask.this);
            }
        });
    }

    /**
     * doStep must return a step different from the one it was given; otherwise this throws
     * IllegalStateException out of run.
     */
    private void setStep(final TaskStep step) {
        if (this.step == step) {
            throw new IllegalStateException("same step");
        }

        Logger.info("task: " + taskName + " change to step " + step + " from " + this.step);
        this.step = step;

        postToListener(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onStepChanged(BaseTask.this);
            }
        });
    }

    /**
     * Returns the state seen at cancel time. PENDING means run will skip doStep entirely; RUNNING
     * means the worker was interrupted. After run has finished, this only sets the flag.
     */
    public TaskState cancel() {
        Logger.info("cancel task: " + taskName);

        synchronized (this) {
            if (workerThread != null)
                workerThread.interrupt();
            cancelled = true;
            return state;
        }
    }

    /**
     * Receives null on the first call and afterwards the step it last returned. Returning null
     * ends the task successfully; throwing a TaskException ends it with that error in stopInfo.
     */
    protected abstract TaskStep doStep(TaskStep step) throws NetworkException, InterruptedTaskException;

    protected void checkListenerThread() {
        ThreadChecks.throwIfNotThread(listenerHandler.getLooper().getThread(),
                "should be called in the listener thread");
    }

    protected Account getAccount() {
        return account;
    }

    protected Context getContext() {
        return context;
    }

    public TaskState getState() {
        return state;
    }

    public TaskStep getStep() {
        return step;
    }

    public StopInfo getStopInfo() {
        return stopInfo;
    }

    public boolean isCancelled() {
        synchronized (this) {
            return cancelled;
        }
    }

    /**
     * True only after run completed without error and without a cancel before start.
     */
    public boolean isSucceeded() {
        return state == TaskState.STATE_DONE && stopInfo == null;
    }

    /**
     * Called on the worker thread before the final DONE state is set; error is true whenever
     * stopInfo is set, including a cancel before run.
     */
    protected void onFinish(boolean error) {
    }

    protected void postToListener(Runnable r) {
        listenerHandler.post(r);
    }

    public void setListener(TaskListener listener) {
        ThreadChecks.throwIfNotThread(listenerHandler.getLooper().getThread(),
                "should be called in the listener handler thread");
        this.listener = listener;
    }

    @Override
    public void run() {
        // Clears any interrupt left on a reused thread so it is not taken for a cancel.
        Thread.interrupted();

        boolean wasCancelled;
        // Publishing workerThread and reading cancelled in one locked block means a cancel either
        // comes before and is seen here, or comes after and interrupts this thread.
        synchronized (this) {
            workerThread = Thread.currentThread();
            wasCancelled = cancelled;
        }

        TaskState currentState;
        if (wasCancelled) {
            // Cancelled before start: records the pending state and the WAITING step with no
            // error, and goes to DONE without calling doStep.
            stopInfo = new StopInfo(state, step, null);
            currentState = TaskState.STATE_DONE;
        } else {
            currentState = TaskState.STATE_RUNNING;
            setState(currentState);
        }
        TaskStep currentStep = step;

        while (!TaskState.STATE_DONE.equals(currentState)) {
            try {
                Logger.info("task: " + taskName + " run at step: " + currentStep);
                // the first step is requested with null
                currentStep = doStep(TaskStep.WAITING.equals(currentStep) ? null : currentStep);

                // A null return signals success and becomes END.
                if (currentStep == null) {
                    currentStep = TaskStep.END;
                }
            } catch (TaskException ex) {
                Logger.error(ex);
                // currentStep still holds the step that failed, so lastStep names where the error
                // happened.
                stopInfo = new StopInfo(currentState, currentStep, ex);
                currentStep = TaskStep.END;
            }

            // Every step, including END, is published to the listener before the loop checks for
            // completion.
            setStep(currentStep);

            if (TaskStep.END.equals(currentStep)) {
                currentState = TaskState.STATE_DONE;
            }
        }

        if (stopInfo == null) {
            Logger.info("task: " + taskName + " finished");
        } else {
            Logger.warn("task: " + taskName + " stopped with " + stopInfo);
        }

        // Runs before the final state change, so subclasses clean up before listeners see DONE.
        onFinish(stopInfo != null);

        setState(currentState);

        // Clearing the worker under the lock stops a later cancel from interrupting whatever this
        // thread runs next.
        synchronized (this) {
            workerThread = null;
        }

        // Clears an interrupt from a cancel that arrived after doStep returned, so it does not
        // carry over to the thread's next job.
        Thread.interrupted();
    }

    @Override
    public String toString() {
        return "BaseTask{" +
                "mTaskName='" + taskName + '\'' +
                ", mState=" + state +
                ", mStep=" + step +
                ", mStopInfo=" + stopInfo +
                '}';
    }
}
