/*
 * Scans JobScheduler's pending jobs in order and returns the first one whose id matches, or null
 * when none does.
 */
package app.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

public class JobSchedulerUtils {

    public static JobInfo findPendingJob(JobScheduler scheduler, int jobId) {
        for (final JobInfo job : scheduler.getAllPendingJobs()) {
            if (job.getId() == jobId) {
                return job;
            }
        }
        return null;
    }
}
