/*
 * Drives an upload session: it creates upload jobs, follows their progress and completion, and
 * reports counts and speed at a throttled rate. onJobsUpdated replaces the per-key progress
 * snapshot, persists transferred sizes at most once a second, samples the app's sent bytes for
 * speed and schedules a report; onJobFinished sorts keys into success and failure sets. Reports go
 * through the work handler and are sent only while jobs are ongoing. onStart must run before the
 * other callbacks because it creates the job store and speed sample they use.
 */
package app.session;

import android.net.TrafficStats;
import android.os.SystemClock;

import app.cloud.ProgressReporter;
import app.cloud.file.CloudFileInfo;
import app.cloud.file.FileUploadInfo;
import app.cloud.file.ProgressInfo;
import app.cloud.file.SessionJobInfo;
import app.cloud.file.TransferProgress;
import app.cloud.file.TransferTask;
import app.filelist.FileTask;
import app.log.Logger;
import app.session3.SessionParams;
import app.transfer4.BaseTask;
import app.transfer4.NetworkTask;
import app.transfer4.SfsUploadTask;
import app.transfer4.TransferBaseTask;
import app.util.DateUtils;
import app.util.TransferTaskMapper;
import transfer.store.TransferJobManager;
import transfer.store.TransferStore;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransferPresenter extends JobSession {
    private TransferStore taskStore;
    private TransferProgress speedInfo;

    private long lastUpdateTime;
    /**
     * Replaced as a whole rather than mutated, and volatile, so getTaskStates callers see a
     * complete snapshot from the last update.
     */
    private volatile Map<String, ProgressInfo> taskStates = new HashMap<>();
    /**
     * Keys are stored in sets, so a job that finishes more than once is counted once; a key that
     * later succeeds is removed from the failed set.
     */
    private final Set<String> failedKeys = new HashSet<>();
    private final Set<String> successKeys = new HashSet<>();

    private boolean visible;
    private int ongoingCount;
    private long lastSaveTime;

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (reportProgress()) {
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    };

    public TransferPresenter(SessionParams sessionInfo, SessionListener listener) {
        super(sessionInfo, listener);
    }

    @Override
    protected TransferBaseTask createJob(NetworkTask.NetworkTaskParams taskInfo, TransferTask transferInfo, long sessionId) {
        // The cast requires this session's transfer info to be a FileUploadInfo; findUploadedItem
        // supplies the stored record when the same key already finished successfully, or null
        // otherwise.
        SfsUploadTask uploadStatus = new SfsUploadTask(taskInfo, (FileUploadInfo)transferInfo, findUploadedItem(transferInfo), sessionId);
        return uploadStatus;
    }

    @Override
    protected FileTask.TaskType getSessionType() {
        return uploadTaskType();
    }

    @Override
    protected void onJobAdded(TransferBaseTask jobStatus) {

    }

    @Override
    protected void onJobsUpdated(Collection<TransferBaseTask> jobStatuses) {
        updateTaskStates(jobStatuses);
        saveTaskStates();
        updateSpeed();
        scheduleUpdate();
    }

    @Override
    protected void onJobFinished(TransferBaseTask jobStatus) {
        BaseTask.StopInfo stopInfo = jobStatus.getStopInfo();
        String key = jobStatus.getFileInfo().getKey();
        // A null StopInfo counts as success and a stop that is not finished counts as failure; a
        // finished stop leaves both sets unchanged.
        if (stopInfo == null) {
            failedKeys.remove(key);
            successKeys.add(key);
        } else if (!stopInfo.isFinished()) {
            failedKeys.add(key);
        }
        // The ongoing count is re-read from the store rather than tracked in memory, so it matches
        // the persisted job states.
        ongoingCount = taskStore.countByState(SessionJobInfo.JobStatus.ONGOING);
        updateSpeed();
        scheduleUpdate();
    }

    @Override
    protected void onRunningChanged(boolean running) {
        visible = running;
        scheduleUpdate();
    }

    @Override
    protected void onResume() {
        ongoingCount = taskStore.countByState(SessionJobInfo.JobStatus.ONGOING);
        scheduleUpdate();
    }

    @Override
    protected void onStart() {
        taskStore = TransferJobManager.createJobStore(uploadTaskType());
        initSpeedInfo();
        ongoingCount = taskStore.countByState(SessionJobInfo.JobStatus.ONGOING);
        scheduleUpdate();
    }

    @Override
    protected void onFinish() {
        getWorkHandler().removeCallbacks(updateTask);
        // Cancels any pending report before sending the final success and failure counts.
        ProgressReporter.reportFinish(getContext(), getSessionType(), successKeys.size(), failedKeys.size());
    }

    // Upload speed in bytes per second since the previous sample
    private void updateSpeed() {
        long now = SystemClock.elapsedRealtime();
        // Returning when no time has passed avoids a division by zero; returning when no bytes
        // were sent keeps the old speed and the old sample, so the next speed is averaged over the
        // longer interval.
        if (now == speedInfo.sampleTime) {
            return;
        }
        long sent = TrafficStats.getUidTxBytes(speedInfo.uid);
        if (sent == speedInfo.sampleBytes) {
            return;
        }
        // Times are in milliseconds, hence the factor of 1000: 100000 bytes sent over 2000 ms
        // gives 1000 * 100000 / 2000 = 50000 bytes per second.
        speedInfo.speed = 1000 * (sent - speedInfo.sampleBytes)/(now - speedInfo.sampleTime);
        speedInfo.updateSample(sent, now);
        Logger.log("calculatedSpeed speed:" + speedInfo.speed);
    }

    private boolean reportProgress() {
        int onGoingCount = this.ongoingCount;
        int successCount = successKeys.size();
        int failCount = failedKeys.size();
        // Total is the sum of the three counts; for example, 2 ongoing, 5 succeeded and 1 failed
        // reports 2 of 8. Nothing is reported once no job is ongoing.
        int totalCount = successCount + onGoingCount + failCount;
        int speed = (int)speedInfo.speed;
        if (onGoingCount == 0 || totalCount == 0) {
            return false;
        }
        Logger.log("onGoingCount:" + onGoingCount + " successCount:" + successCount + " failCount:" + failCount);
        ProgressReporter.reportProgress(getContext(), getSessionType(), onGoingCount, totalCount, speed,
            visible);
        return true;
    }

    private CloudFileInfo findUploadedItem(TransferTask taskInfo) {
        // Looks up only this task's key in an upload job store; only a first result with SUCCESS
        // status is turned into a record.
        List<SessionJobInfo> jobInfos = TransferJobManager.createJobStore(uploadTaskType())
            .listByIds(Arrays.asList(taskInfo.getKey()));
        if (jobInfos != null && !jobInfos.isEmpty() && jobInfos.get(0).status == SessionJobInfo.JobStatus.SUCCESS) {
            TransferTask transferInfo = jobInfos.get(0).transferInfo;
            return TransferTaskMapper.createRecord(TransferTaskMapper.getTaskType(transferInfo), transferInfo);
        }
        return null;
    }

    private FileTask.TaskType uploadTaskType() {
        return FileTask.TaskType.UPLOAD;
    }

    private void initSpeedInfo() {
        Logger.log("initTrafficSpeedInfo");
        speedInfo = new TransferProgress();
        speedInfo.sampleTime = SystemClock.elapsedRealtime();
        speedInfo.sampleBytes = TrafficStats.getUidTxBytes(speedInfo.uid);
    }

    // Persists the transferred sizes at most once per second
    private void saveTaskStates() {
        long now = SystemClock.elapsedRealtime();
        // Collects the transferred bytes per key from the current snapshot and writes them in one
        // updateTotals call.
        if (now - lastSaveTime > 1000){
            Map<String, Long> sizes = new HashMap<>();
            Map<String, ProgressInfo> states = this.taskStates;
            if(states != null) {
                for(java.util.Map.Entry<String, ProgressInfo> entry : states.entrySet()) {
                    sizes.put(entry.getKey(), entry.getValue().transferred);
                }
            }
            taskStore.updateTotals(sizes);
            lastSaveTime = now;
        }
    }

    private void updateTaskStates(Collection<TransferBaseTask> jobInfos) {
        Map<String, ProgressInfo> states = new HashMap<>();
        for (TransferBaseTask jobInfo : jobInfos) {
            ProgressInfo progress = jobInfo.getProgress();
            // A job whose current step is a wait step is marked indeterminate in its ProgressInfo.
            boolean indeterminate = NetworkTask.NetworkStep.isWaitStep(jobInfo.getStep());
            states.put(jobInfo.getFileInfo().getKey(),
                new ProgressInfo(progress.transferred, progress.total, indeterminate));
        }
        taskStates = states;
    }

    public Map<String, ProgressInfo> getTaskStates() {
        return taskStates;
    }

    // Reports progress at most every 500 ms
    private void scheduleUpdate() {
        // Removing the pending callback first keeps at most one report queued; when no wait
        // remains, the report runs synchronously on the calling thread, otherwise it is posted to
        // the work handler after the remaining delay.
        getWorkHandler().removeCallbacks(updateTask);
        long remaining = DateUtils.remainingMillis(lastUpdateTime, 500L);
        if (remaining == 0) {
            updateTask.run();
        } else {
            getWorkHandler().postDelayed(updateTask, remaining);
        }
    }
}
