/*
 * Shrinks the cached file database at most once a week, and only while the device is idle and
 * charging. scheduleShrinkJob registers periodic job id 1 unless that job is already pending.
 * onStartJob compares the current time with the last completion time stored in per-account
 * preferences, then starts CacheConfig.shrink. The shrink's done callback records the new
 * completion time and finishes the job.
 */
package com.miui.newmidrive.service;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import app.cache.CacheConfig;
import app.log.Logger;
import prefs.AccountPrefs;
import task.RefreshTask;
import app.util.JobSchedulerUtils;

public class ShrinkCachedFileDBJobService extends JobService {
    private final String tag = "ShrinkCachedFileDBJobService";

    private final String finishedTimeKey = "finished_time";

    private long getLastFinishedTime() {
        return AccountPrefs.open(this, "shrink_job_time_sp").getLong(finishedTimeKey, 0L);
    }

    private void saveFinishedTime() {
        AccountPrefs.open(this, "shrink_job_time_sp").putLong(finishedTimeKey, System.currentTimeMillis());
    }

    public static void scheduleShrinkJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (JobSchedulerUtils.findPendingJob(scheduler, 1) != null) {
            return;
        }
        ComponentName job = new ComponentName(context, ShrinkCachedFileDBJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(1, job);
        builder.setRequiresDeviceIdle(true);
        builder.setRequiresCharging(true);
        builder.setPeriodic(AlarmManager.INTERVAL_DAY * 7);
        Logger.info("schedule job");
        scheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.debug("ShrinkCacheJobStart");
        long lastFinishedTime = getLastFinishedTime();
        // The stored time defaults to 0, so the first run always passes this check. If the last
        // shrink finished 3 days ago, 3 days is less than 7, and returning false ends this run
        // without doing any work.
        if ((System.currentTimeMillis() - lastFinishedTime) < AlarmManager.INTERVAL_DAY * 7) {
            return false;
        }

        RefreshTask.DoneListener listener = new RefreshTask.DoneListener() {
            @Override
            public void onDone() {
                // The time is saved only here on completion, so a shrink that never calls onDone
                // does not delay the next run.
                saveFinishedTime();
                jobFinished(params, false);
            }
        };
        CacheConfig.shrink(getApplicationContext(), listener);
        Logger.debug(tag, "START shrink job service");
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.debug(tag, "STOP:" + params);
        // Returning false asks for no retry of this run; the periodic schedule starts the job
        // again later.
        return false;
    }
}
