/*
 * Schedules a weekly job that needs a network connection, fetches the current privacy policy, and
 * stores any new one. schedulePrivacyPolicyJob registers the job under id 2 unless a job with that
 * id is already pending. The system then calls onStartJob, which runs a PrivacyPolicyFetchTask on
 * a shared single-thread executor. The job stays open until the task's onPostExecute calls
 * jobFinished, and onStopJob cancels the task that is running.
 */
package com.miui.newmidrive.service;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;

import app.privacy.PolicyClient;
import app.privacy.PolicyInfo;
import app.privacy.PrivacyPolicyPrefs;
import app.util.DeviceIdProvider;
import app.util.JobSchedulerUtils;
import app.log.Logger;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import miui.telephony.exception.IllegalDeviceException;

public class FetchPrivacyPolicyJobService extends JobService {
    /**
     * Static and single-threaded, so fetch tasks from successive job runs execute one after
     * another rather than in parallel.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private PrivacyPolicyFetchTask fetchTask;

    public static void schedulePrivacyPolicyJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Returning early while id 2 is pending makes repeated calls harmless: scheduling again
        // under the same id would replace the existing job and restart its weekly period.
        if (JobSchedulerUtils.findPendingJob(scheduler, 2) != null) {
            return;
        }
        ComponentName job = new ComponentName(context, FetchPrivacyPolicyJobService.class);
        JobInfo builder = new JobInfo.Builder(2, job)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(AlarmManager.INTERVAL_DAY * 7)
                .setBackoffCriteria(TimeUnit.SECONDS.toMillis(30), JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                .build();
        scheduler.schedule(builder);
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {
        fetchTask = new PrivacyPolicyFetchTask(this, jobParams);
        fetchTask.executeOnExecutor(executor);
        // Returning true tells the system the work continues on another thread, so the job is held
        // until jobFinished is called from onPostExecute.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (fetchTask != null) {
            // cancel(true) may interrupt the fetch. A cancelled AsyncTask runs onCancelled instead
            // of onPostExecute, so jobFinished is not called for this run, and the true returned
            // below asks the system to reschedule it.
            fetchTask.cancel(true);
        }
        return true;
    }

    public class PrivacyPolicyFetchTask extends AsyncTask<Void, Void, PolicyInfo> {
        private final Context context;
        private final JobParameters jobParams;
        // Set once the server answered; a null policy then means there is nothing new.
        private boolean fetched;

        private PrivacyPolicyFetchTask(Context context, JobParameters jobParams) {
            this.context = context;
            this.jobParams = jobParams;
        }

        @Override
        protected PolicyInfo doInBackground(Void... params) {
            // Any of the four caught exceptions leaves fetched false, and onPostExecute turns that
            // into a reschedule request.
            try {
                PolicyInfo info = PolicyClient.fetchPolicy(context, "MiDrive",
                    DeviceIdProvider.getDeviceId(context));
                fetched = true;
                if (info != null) {
                    PrivacyPolicyPrefs.saveNewPolicy(context, info);
                }
            } catch (PolicyClient.FetchException e) {
                Logger.error(e);
            } catch (PolicyClient.TooFrequentException e) {
                Logger.error("too frequently: " + e);
            } catch (PolicyClient.BadResponseException e) {
                Logger.error("bad server response: " + e);
            } catch (IllegalDeviceException e) {
                Logger.error("illegal device: " + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(PolicyInfo info) {
            // A failed fetch asks for a reschedule under the backoff set in
            // schedulePrivacyPolicyJob.
            jobFinished(jobParams, !fetched);
        }
    }
}
