/*
 * Runs a session's transfer jobs on its own work thread, holding at most ten at once, loading them
 * page by page from a TransferStore and writing each result back. BaseSession.start calls
 * onExecute, which builds the work thread and posts startSession. From then on, each finished job
 * posts an event that moves the state through INIT, RUNNING and FINISH, reloads jobs and retries
 * queued operations. Pausing sets cancelled and cancels every job, and the session finishes once
 * no unfinished job is left; finishSession stops the pool and thread and posts BaseSession.finish
 * to the main thread.
 */
package app.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.cloud.file.ErrorInfo;
import app.cloud.file.SessionJobInfo;
import app.cloud.file.TransferTask;
import app.filelist.FileTask.TaskType;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.session3.AccountProvider;
import app.session3.SessionParams;
import app.transfer4.BaseTask;
import app.transfer4.BaseTask.StopInfo;
import app.transfer4.BaseTask.TaskListener;
import app.transfer4.BaseTask.TaskState;
import app.transfer4.NetworkTask;
import app.transfer4.NetworkTask.NetworkTaskParams;
import app.transfer4.TransferBaseTask;
import app.transfer4.TransferBaseTask.TransferListener;
import app.util.ErrorInfoMapper;
import app.util.TaskUtils;
import transfer.store.TransferJobManager;
import transfer.store.TransferStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on a dedicated work thread. jobMap, operations and state changes are handled there,
 * and sessionListener callbacks are posted to the main looper.
 */
public abstract class JobSession extends BaseSession {

	/**
	 * Upper bound on jobs held in jobMap; fillJobs stops adding at this count.
	 */
	private final int maxJobs = 10;
	private final SessionListener sessionListener;
	private HandlerThread workThread;
	private Handler workHandler;
	private Handler callbackHandler;
	private NetworkTaskParams jobFactory;
	/**
	 * Keyed by the transfer's file key; holds started jobs until finishDoneJobs removes them, and
	 * is null after shutdownExecutor.
	 */
	private Map<String, TransferBaseTask> jobMap;
	private ThreadPoolExecutor executor;
	private TransferStore store;
	private Set<JobOperation> operations;
	/**
	 * Read by the operation classes; written in onExecute on the thread that called start, and
	 * afterwards on the work thread.
	 */
	volatile SessionState state;
	private boolean cancelled;
	/**
	 * Keys of cancelled jobs that the store still marks ONGOING; finishJob restarts them once they
	 * stop.
	 */
	private Set<String> resumedKeys;
	/**
	 * Jobs in WAIT_FOR_ANY_NETWORK, while activeJobs holds those in WAIT_FOR_PROPER_NETWORK;
	 * trackJobState compares their combined emptiness.
	 */
	private Set<BaseTask> pendingJobs;
	private Set<BaseTask> activeJobs;

	/**
	 * The listener is attached before submit so no event from the running job is missed, and put
	 * replaces any entry under the same key.
	 */
	private void startJob(TransferTask createRecord, long progress) {
		TransferBaseTask job = createJob(jobFactory, createRecord, progress);
		JobListener jobListener = new JobListener();
		job.setListener(jobListener);
		job.setTransferListener(jobListener);
		jobMap.put(createRecord.getKey(), job);
		executor.submit(job);
		onJobAdded(job);
	}

	private void handleJobEvent(BaseTask job) {
		SessionState oldState = state;
		List<Runnable> listeners = new ArrayList<Runnable>();
		updateState(job, listeners);
		SessionState newState = state;
		// finishSession has already run and set jobMap to null, so operations must not be
		// processed any more.
		if (JobSessionState.FINISH == newState) {
			return;
		}
		for (Runnable listener : listeners) {
			listener.run();
		}
		processOperations();
		// sessionListener hears about the event only when the state actually changed.
		if (oldState == newState) {
			return;
		}
		Logger.log("change from " + oldState + " to " + newState);
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				sessionListener.onStart();
			}
		});
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				sessionListener.onStateChanged();
			}
		});
	}

	private void shutdownExecutor() {
		executor.shutdown();
		// Any later use of jobMap would fail; the FINISH checks in pauseJobs, addOperation and
		// handleJobEvent keep work away from it.
		jobMap = null;
	}

	private AccountProvider sessionParams() {
		return (AccountProvider) getParams();
	}

	private void initialize(boolean cancelled) {
		jobFactory = new NetworkTaskParams(getContext(), sessionParams().getAccount(), workHandler, NetworkChecker.create(getContext()));
		jobMap = new HashMap<String, TransferBaseTask>();
		resumedKeys = new HashSet<String>();
		store = TransferJobManager.createJobStore(getSessionType());
		// Ten fixed threads match maxJobs, and idle threads exit after 60 seconds because core
		// threads may time out.
		executor = new ThreadPoolExecutor(10, 10, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
		pendingJobs = new HashSet<BaseTask>();
		activeJobs = new HashSet<BaseTask>();
		this.cancelled = cancelled;
	}

	private boolean hasUnfinishedJobs() {
		return !TaskUtils.allTasksDone(jobMap.values());
	}

	private void notifyProgress() {
		onJobsUpdated(jobMap.values());
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				sessionListener.onStart();
			}
		});
	}

	private void pauseJobs() {
		if (JobSessionState.FINISH == state) {
			return;
		}
		cancelled = true;
		TaskUtils.cancelAll(jobMap.values());
	}

	/**
	 * onStart runs before initialize, so a subclass's onStart cannot rely on jobMap or this
	 * class's store; the null event then starts the first updateState pass.
	 */
	private void startSession(boolean cancelled) {
		onStart();
		initialize(cancelled);
		postJobEvent(null);
	}

	private void finishSession() {
		Logger.log("finish session");
		// Order matters: the subclass stops its own work, listeners are detached so no more job
		// events arrive, then pool and thread stop; finish is posted to the main thread because
		// BaseSession.finish throws on any other thread.
		onFinish();
		stopAllJobs();
		shutdownExecutor();
		workThread.quit();
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	final void syncJobStatus() {
		// Throws when the store returns a row whose key has no job here, and for any status other
		// than ONGOING, PAUSE or REMOVE.
		ArrayList<String> ids = new ArrayList<String>(jobMap.keySet());
		for (SessionJobInfo info : store.listByIds(ids)) {
			TransferBaseTask job = jobMap.get(info.transferInfo.getKey());
			if (job == null) {
				throw new IllegalStateException("illegal job info: " + info.toString());
			}
			switch (info.status) {
				case ONGOING:
					if (job.isCancelled()) {
						// A cancelled job that the store still calls ongoing is remembered so
						// finishJob restarts it after it stops.
						resumedKeys.add(job.getFileInfo().getKey());
					}
					break;
				case PAUSE:
				case REMOVE:
					job.cancel();
					break;
				default:
					throw new IllegalStateException("unknown status or already finished. ");
			}
		}
		onResume();
	}

	private void finishDoneJobs() {
		// Done jobs are collected first and removed afterwards so jobMap is not changed while its
		// values are iterated; removing before finishJob lets a restarted job take the same key.
		List<TransferBaseTask> result = new ArrayList<TransferBaseTask>();
		for (TransferBaseTask info : jobMap.values()) {
			if (TaskState.STATE_DONE == info.getState()) {
				result.add(info);
			}
		}
		for (TransferBaseTask r : result) {
			jobMap.remove(r.getFileInfo().getKey());
		}
		for (TransferBaseTask r : result) {
			finishJob(r);
		}
	}

	private void updateState(BaseTask job, List<Runnable> postListener) {
		if (cancelled) {
			// A paused session restarts no job; a resumed one stays ONGOING in the store.
			resumedKeys.clear();
			finishDoneJobs();
			if (!hasUnfinishedJobs()) {
				state = JobSessionState.FINISH;
				finishSession();
			}
		} else if (JobSessionState.INIT == state) {
			state = JobSessionState.RUNNING;
			fillJobs();
		} else if (JobSessionState.RUNNING == state) {
			finishDoneJobs();

			fillJobs();

			// Empty after filling means the store had nothing left to load.
			if (jobMap.isEmpty()) {
				state = JobSessionState.FINISH;
				finishSession();
			}
		} else if (JobSessionState.FINISH == state) {
		} else {
			throw new IllegalStateException("should not reach here");
		}
		return;
	}

	private void addOperation(SessionTask task) {
		if (JobSessionState.FINISH == state) {
			return;
		}
		// Equal operations share a key, so a repeated request adds nothing while one is already
		// queued.
		operations.add((JobOperation) task);
		processOperations();
	}

	private void finishJob(TransferBaseTask job) {
		TransferTask transferFileInfo = job.getFileInfo();
		StopInfo stopInfo = job.getStopInfo();
		// Success gets a time stamp and is marked in the store. A stop that isFinished restarts
		// the job only when its key was resumed, from the amount already transferred, and
		// otherwise leaves the store row untouched. Any other stop is mapped to an ErrorInfo and
		// marked failed.
		if (stopInfo == null) {
			Logger.log("transferFileInfo:" + transferFileInfo);
			transferFileInfo.setTime(System.currentTimeMillis());
			store.markSuccess(transferFileInfo);
		} else {
			if (stopInfo.isFinished()) {
				if (resumedKeys.contains(transferFileInfo.getKey())) {
					resumedKeys.remove(transferFileInfo.getKey());
					startJob(transferFileInfo, job.getProgress().transferred);
				}
			} else {
				ErrorInfo errInfo = ErrorInfoMapper.toErrorInfo(job.getStopInfo().error);
				Logger.log("transferFileInfo:" + transferFileInfo + " errCode:" + (errInfo == null ? null : errInfo.code));
				transferFileInfo.setErrInfo(errInfo);
				store.markFailed(transferFileInfo);
			}
		}
		onJobFinished(job);
	}

	private void postJobEvent(final BaseTask job) {
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				handleJobEvent(job);
			}

		});
	}

	private void processOperations() {
		Set<JobOperation> unfinished = new HashSet<JobOperation>();
		for (JobOperation operation : operations) {
			Logger.log("process " + operation);
			// isComplete does the operation's work; one that cannot run yet returns false and is
			// retried after the next job event.
			if (!operation.isComplete()) {
				unfinished.add(operation);
			}
		}
		operations = unfinished;
	}

	private void stopAllJobs() {
		TaskUtils.detachListeners(jobMap.values());
	}

	final void fillJobs() {
		if (jobMap.size() >= maxJobs) {
			return;
		}
		// Example: with 7 jobs held, at most 3 of the listed rows are started, and rows already in
		// jobMap are skipped.
		List<SessionJobInfo> jobInfoList = store.listPage(maxJobs);
		for (SessionJobInfo info : jobInfoList) {
			if (jobMap.size() >= maxJobs) {
				return;
			}
			if (jobMap.containsKey(info.transferInfo.getKey())) {
				continue;
			}
			startJob(info.transferInfo, info.progress);
		}
	}

	// 记录等待网络的任务, 在"有/无任务等待网络"切换时通知子类
	private void trackJobState(BaseTask job) {
		boolean wasEmpty = pendingJobs.isEmpty() && activeJobs.isEmpty();
		boolean isEmpty;
		// Example: with both sets empty, a job entering WAIT_FOR_ANY_NETWORK makes pendingJobs
		// non-empty and fires onRunningChanged(true); when it moves to a step outside both wait
		// steps, the sets empty again and onRunningChanged(false) fires.
		if (NetworkTask.NetworkStep.WAIT_FOR_ANY_NETWORK == job.getStep()) {
			pendingJobs.add(job);
			activeJobs.remove(job);
			isEmpty = pendingJobs.isEmpty() && activeJobs.isEmpty();
		} else {
			if (NetworkTask.NetworkStep.WAIT_FOR_PROPER_NETWORK == job.getStep()) {
				activeJobs.add(job);
				pendingJobs.remove(job);
				isEmpty = pendingJobs.isEmpty() && activeJobs.isEmpty();
			} else {
				pendingJobs.remove(job);
				activeJobs.remove(job);
				isEmpty = pendingJobs.isEmpty() && activeJobs.isEmpty();
			}
		}

		if (wasEmpty != isEmpty) {
			onRunningChanged(!isEmpty);
		}
	}

	/**
	 * Operations are equal when their keys are equal, so every instance of one operation class
	 * counts as a single entry in the operations set.
	 */
	public abstract class JobOperation implements SessionTask {
		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if (!(o instanceof JobOperation)) {
				return false;
			}
			return getKey().equals(((JobOperation) o).getKey());
		}

		@Override
		public int hashCode() {
			return getKey().hashCode();
		}

		@Override
		public String toString() {
			return getKey();
		}

		protected abstract String getKey();

		protected abstract boolean isComplete();
	}

	public abstract class BaseJobOperation extends JobOperation {
	}

	private class JobListener implements TaskListener, TransferListener {

		@Override
		public void onTransferUpdated(TransferTask transferFileInfo) {
			// Reports the whole jobMap to the subclass, not just this job.
			notifyProgress();
		}

		@Override
		public void onStepChanged(BaseTask job) {
			notifyProgress();
			trackJobState(job);
		}

		@Override
		public void onStateChanged(final BaseTask job) {
			// Only a finished job triggers work-thread processing. Every state change still
			// notifies sessionListener.
			if (TaskState.STATE_DONE == job.getState()) {
				Logger.log("task:" + ((TransferBaseTask) job).getFileInfo().getName());
				postJobEvent(job);
			}
			callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					sessionListener.onStateChanged();
				}
			});
		}
	}

	/**
	 * Private constructor, so only these three instances exist and states can be compared by
	 * identity.
	 */
	public static class JobSessionState extends SessionState {
		public static final JobSessionState INIT = new JobSessionState("INIT");
		public static final JobSessionState RUNNING = new JobSessionState("RUNNING");
		public static final JobSessionState FINISH = new JobSessionState("FINISH");

		private JobSessionState(String name) {
			super(name);
		}
	}

	public Set<JobOperation> getOperations() {
		// Read-only view of the set held at call time; processOperations later replaces the field
		// with a new set.
		return Collections.unmodifiableSet(operations);
	}

	protected Handler getWorkHandler() {
		return workHandler;
	}

	public AccountProvider getSessionParams() {
		return sessionParams();
	}

	protected abstract TaskType getSessionType();

	protected abstract TransferBaseTask createJob(NetworkTaskParams jobFactory, TransferTask createRecord, long progress);

	protected abstract void onStart();

	protected abstract void onResume();

	protected abstract void onJobAdded(TransferBaseTask job);

	protected abstract void onJobFinished(TransferBaseTask job);

	protected abstract void onFinish();

	protected abstract void onJobsUpdated(Collection<TransferBaseTask> collection);

	protected abstract void onRunningChanged(boolean running);

	public JobSession(SessionParams sessionParams, SessionListener listener) {
		super(sessionParams, listener);
		sessionListener = listener;
	}

	public void requestJobStatusSync() {
		// Goes through submitTask, so this must be called on the main thread. It is buffered
		// before start and ignored after finish.
		submitTask(new PerformJobStatusChangedOperation(this));
	}

	public void requestNewJobLoad() {
		submitTask(new TryLoadNewJobOperation(this));
	}

	@Override
	protected void onPause() {
		// Posted so cancelled and jobMap are changed only on the work thread.
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				pauseJobs();
			}
		});
	}

	@Override
	protected void onTaskSubmitted(final SessionTask sessionTask) {
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				addOperation(sessionTask);
			}
		});
	}

	/**
	 * cancelled receives BaseSession's pause flag; when true, updateState takes the cancelled
	 * branch from the first event, so no job is ever loaded.
	 */
	@Override
	protected void onExecute(final boolean cancelled, final Set<SessionTask> pendingTasks) {
		Logger.log("onExecute with session: " + sessionParams());

		callbackHandler = new Handler(Looper.getMainLooper());
		state = JobSessionState.INIT;
		operations = new HashSet<JobOperation>();
		// Tasks buffered before start become the first operations and run through
		// processOperations after the first job event.
		for (SessionTask task : pendingTasks) {
			operations.add((JobOperation) task);
		}
		workThread = new HandlerThread(getClass().getSimpleName());
		workThread.start();
		workHandler = new Handler(workThread.getLooper());
		// startSession runs on the work thread, where all later job handling happens.
		workHandler.post(new Runnable() {
			@Override
			public void run() {
				startSession(cancelled);
			}
		});
	}

}
