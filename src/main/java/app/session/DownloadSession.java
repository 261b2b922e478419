/*
 * Tracks a download session's jobs to keep success and failure counts, per-file progress and a
 * speed figure from this app's received bytes, and reports them through ProgressReporter.
 * JobSession drives it. onStart opens the store and takes the first traffic sample. Each batch of
 * job updates refreshes the progress snapshot, saves sizes and resamples speed, and each finished
 * job updates the success and failure key sets. Every event then goes through scheduleReport,
 * which throttles reports onto the work handler, and onFinish cancels any queued report and sends
 * the final counts.
 */
package app.session;

import android.net.TrafficStats;
import android.os.SystemClock;

import app.cloud.ProgressReporter;
import app.cloud.file.CloudFileInfo;
import app.cloud.file.FileDownloadInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.SessionJobInfo;
import app.cloud.file.SessionJobInfo.JobStatus;
import app.cloud.file.TransferProgress;
import app.cloud.file.TransferTask;
import app.filelist.FileTask.TaskType;
import app.log.Logger;
import app.session3.SessionParams;
import app.transfer4.BaseTask.StopInfo;
import app.transfer4.DownloadTask;
import app.transfer4.NetworkTask.NetworkStep;
import app.transfer4.NetworkTask.NetworkTaskParams;
import app.transfer4.TransferBaseTask;
import app.util.DateUtils;
import app.util.TransferTaskMapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import transfer.store.TransferJobManager;
import transfer.store.TransferStore;

public class DownloadSession extends JobSession
{
	/**
	 * Replaced as a whole by updateProgressMap and not changed after it is published, so
	 * getProgressMap callers on other threads see one complete snapshot.
	 */
	private volatile Map<String, ProgressInfo> progressMap = new HashMap<String, ProgressInfo>();

	private int ongoingCount;

	/**
	 * Keyed by file key, so a file counts once however often it finishes; a later success moves
	 * its key out of failedKeys.
	 */
	private final Set<String> failedKeys = new HashSet<String>();
	private final Set<String> successKeys = new HashSet<String>();
	private TransferStore jobStore;
	// 是否有任务在等待网络
	private boolean active;

	private long lastReportTime;
	private long lastSaveTime;
	private TransferProgress speedInfo;

	/**
	 * lastReportTime advances only when a report was actually sent, so a skipped report does not
	 * push the next one back.
	 */
	private final Runnable reportRunnable = new Runnable() {
		    @Override
		    public void run() {
			    if (reportProgress()) {
				    lastReportTime = System.currentTimeMillis();
			    }
		    }
	    };

	/** 根据本应用的接收流量计算下载速度. */
	private void updateTrafficSpeed() {
		long millis = SystemClock.elapsedRealtime();
		// sampleTime holds the elapsedRealtime of the previous sample. Returning when no time has
		// passed avoids dividing by zero.
		if (millis == speedInfo.sampleTime) {
			return;
		}

		long uidRxBytes = TrafficStats.getUidRxBytes(speedInfo.uid);
		// No new bytes keeps the previous speed and sample rather than dropping to zero.
		if (uidRxBytes == speedInfo.sampleBytes) {
			return;
		}

		// Bytes per millisecond scaled to per second: 2,000,000 new bytes over 1000 ms gives
		// 2,000,000 * 1000 / 1000 = 2,000,000.
		speedInfo.speed = (uidRxBytes - speedInfo.sampleBytes) * 1000 / (millis - speedInfo.sampleTime);
		speedInfo.updateSample(uidRxBytes, millis);
		Logger.log("calculatedSpeed speed:" + speedInfo.speed);
	}

	@Override
	protected void onStart() {
		jobStore = TransferJobManager.createJobStore(downloadType());

		initTrafficSpeedInfo();
		// Counts ONGOING rows in the store rather than jobs held in memory.
		ongoingCount = jobStore.countByState(JobStatus.ONGOING);
		scheduleReport();
	}

	@Override
	protected void onFinish() {
		getWorkHandler().removeCallbacks(reportRunnable);
		ProgressReporter.reportFinish(getContext(), getSessionType(), successKeys.size(), failedKeys.size());
	}

	@Override
	protected void onResume() {
		ongoingCount = jobStore.countByState(JobStatus.ONGOING);
		scheduleReport();
	}

	@Override
	protected void onJobsUpdated(Collection<TransferBaseTask> jobs) {
		updateProgressMap(jobs);
		saveProgress();
		updateTrafficSpeed();
		scheduleReport();
	}

	@Override
	protected void onJobFinished(TransferBaseTask job) {
		StopInfo stopInfo = job.getStopInfo();

		String cloudFileInfoKey = job.getFileInfo().getKey();
		// No stopInfo means success; a stopInfo that isFinished leaves both sets alone, and any
		// other stop counts as a failure.
		if (stopInfo == null) {
			failedKeys.remove(cloudFileInfoKey);
			successKeys.add(cloudFileInfoKey);
		} else if (!stopInfo.isFinished()) {
			failedKeys.add(cloudFileInfoKey);
		}
		ongoingCount = jobStore.countByState(JobStatus.ONGOING);
		updateTrafficSpeed();
		scheduleReport();
	}

	@Override
	protected void onJobAdded(TransferBaseTask job) {
	}

	@Override
	protected void onRunningChanged(boolean running) {
		active = running;
		scheduleReport();
	}

	@Override
	protected TransferBaseTask createJob(NetworkTaskParams params, TransferTask task, long progress) {
		// progress is the transferred amount read from the store, handed on so the task can
		// continue from it.
		boolean ignoreExactDuplicates = true;
		CloudFileInfo cloudFileInfo = findCachedInfo(task);
		return new DownloadTask(params, (FileDownloadInfo) task, cloudFileInfo, ignoreExactDuplicates, progress);
	}

	private CloudFileInfo findCachedInfo(TransferTask fileDownloadInfo) {
		// Opens its own store for this lookup and yields a cached record only when the stored row
		// for the key is SUCCESS; no row or any other status gives null.
		List<SessionJobInfo> jobStatus = TransferJobManager.createJobStore(downloadType()).listByIds(Arrays.asList(fileDownloadInfo.getKey()));
		if (jobStatus == null || jobStatus.isEmpty() || jobStatus.get(0).status != JobStatus.SUCCESS) {
			return null;
		}
		TransferTask transferInfo = jobStatus.get(0).transferInfo;
		CloudFileInfo.FileType taskType = TransferTaskMapper.getTaskType(transferInfo);
		return TransferTaskMapper.createRecord(taskType, transferInfo);
	}

	private TaskType downloadType() {
		return TaskType.DOWNLOAD;
	}

	private void initTrafficSpeedInfo() {
		Logger.log("initTrafficSpeedInfo");
		speedInfo = new TransferProgress();

		speedInfo.sampleTime = SystemClock.elapsedRealtime();
		speedInfo.sampleBytes = TrafficStats.getUidRxBytes(speedInfo.uid);
	}

	private void saveProgress() {
		long now = SystemClock.elapsedRealtime();
		// Writes at most once per second of elapsedRealtime; updates in between are held only in
		// progressMap until the next save.
		if (now - lastSaveTime > 1000) {
			Map<String, Long> map = new HashMap<String, Long>();
			// Reads the volatile field once so the loop works on a single snapshot.
			Map<String, ProgressInfo> progressMap = this.progressMap;
			if (progressMap != null)
				for (Map.Entry<String, ProgressInfo> entry : progressMap.entrySet()) {
					map.put(entry.getKey(), entry.getValue().transferred);
				}
			jobStore.saveSizes(map);
			lastSaveTime = now;
		}
	}

	private void updateProgressMap(Collection<TransferBaseTask> jobs) {
		Map<String, ProgressInfo> result = new HashMap<String, ProgressInfo>();
		for (TransferBaseTask job : jobs) {
			ProgressInfo progress = job.getProgress();
			// Marks jobs that are currently in a network wait step.
			boolean waiting = NetworkStep.isWaitStep(job.getStep());
			result.put(job.getFileInfo().getKey(), new ProgressInfo(progress.transferred, progress.total, waiting));
		}
		progressMap = result;
	}

	private void scheduleReport() {
		// Drops any queued report first, so at most one report runnable is pending.
		getWorkHandler().removeCallbacks(reportRunnable);
		long timeLeft = DateUtils.remainingMillis(lastReportTime, 500);
		// Zero runs the report at once on the calling thread; otherwise it is posted on the work
		// handler for the time left in the 500 ms window.
		if (timeLeft == 0) {
			reportRunnable.run();
		} else {
			getWorkHandler().postDelayed(reportRunnable, timeLeft);
		}
	}

	private boolean reportProgress() {
		int onGoingCount = ongoingCount;
		int successCount = successKeys.size();
		int failCount = failedKeys.size();
		int totalCount = onGoingCount + successCount + failCount;
		int kbps = (int) speedInfo.speed;
		// Nothing is reported while no job is ongoing. Example: 3 ongoing, 5 succeeded and 2
		// failed give totalCount 10.
		if (onGoingCount == 0 || totalCount == 0) {
			return false;
		}

		Logger.log("onGoingCount:" + onGoingCount + " successCount:" + successCount + " failCount:" + failCount);
		ProgressReporter.reportProgress(getContext(), getSessionType(), onGoingCount, totalCount, kbps, active);
		return true;
	}

	@Override
	protected TaskType getSessionType() {
		return downloadType();
	}

	public Map<String, ProgressInfo> getProgressMap() {
		return progressMap;
	}

	public DownloadSession(SessionParams sessionParams, SessionListener listener) {
		super(sessionParams, listener);
	}
}
