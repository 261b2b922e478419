/*
 * Fills the account sync guard's cache records past their limits, then runs the shrink job and
 * checks what is left. Thirty download records of 10 MiB and three preview records of 70 MiB are
 * saved; each preview also has a small file at its cache path. The records are saved a few
 * milliseconds apart so their order by time is fixed. After the job finishes without a reschedule,
 * ten downloads and two previews remain, and the oldest record of each kind is gone along with the
 * oldest preview's file. A second start returns false. A second test sends the alarm's pending
 * intent and expects job 1 to be pending.
 */
package com.miui.newmidrive.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.job.JobScheduler;
import android.content.Context;

import com.miui.newmidrive.alarm.FileCacheShrinkAlarmUpdatePoster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import app.cloud.file.CloudFileInfo;
import app.cloud.file.TaskStatus;
import app.util.MiDriveCache;
import testsupport.DriveHost;
import transfer.store.AccountSyncGuard;

/**
 * The weekly cache shrink: the scheduler's run trims a cache that grew past its limit to the
 * newest files, deleting the trimmed previews' files, and a second run within seven days does
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ShrinkCachedFileDBJobServiceTest {

    @Test
    public void trimsTheCacheOncePerWeek() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Account account = DriveHost.signIn(context);
        AccountSyncGuard guard = AccountSyncGuard.getInstance();
        CloudFileInfo.FileType type = CloudFileInfo.FileType.DOWNLOAD;
        // The running totals are passed with each save, so after the loop they report 30 files and
        // 300 MiB.
        TaskStatus totals = new TaskStatus(type);
        long mb = 1024L * 1024;
        // Of these 30 records, k0 is expected to be gone and k29 kept after the shrink, with ten
        // left in all.
        for (int i = 0; i < 30; i++) {
            totals.fileCount++;
            totals.totalSize += 10 * mb;
            guard.saveInfo(new CloudFileInfo("k" + i, "f" + i, "id" + i, "sha" + i, "/p", type.label, 10 * mb, 0, 0, null), totals);
            // The 2 ms pause keeps the saving times apart, so older and newer records can be told
            // apart.
            Thread.sleep(2);
        }
        guard.clearCategory(type);

        // Three previews of 70 MiB, over the 200 MiB limit, recorded with their cached copies' paths.
        CloudFileInfo.FileType preview = CloudFileInfo.FileType.PREVIEW;
        TaskStatus previewTotals = new TaskStatus(preview);
        File[] copies = new File[3];
        for (int i = 0; i < 3; i++) {
            // Each preview copy is a real one-byte file at its cache path, so the test can check
            // that trimming deletes it.
            copies[i] = new File(MiDriveCache.getCachePath(context, account, preview, "Holiday", "p" + i + ".jpg"));
            Files.write(copies[i].toPath(), new byte[]{(byte) i});
            previewTotals.fileCount++;
            previewTotals.totalSize += 70 * mb;
            // The record's path is the copy's path, which ties each removed record to the deleted
            // file checked below.
            guard.saveInfo(new CloudFileInfo("p" + i, copies[i].getName(), "pid" + i, "psha" + i, copies[i].getPath(), preview.label, 70 * mb, 0, 0, null), previewTotals);
            Thread.sleep(2);
        }
        guard.clearCategory(preview);

        ShrinkCachedFileDBJobService service = Robolectric.setupService(ShrinkCachedFileDBJobService.class);
        assertTrue(service.onStartJob(null));
        // Polls up to 200 times, 20 ms apart, or about four seconds.
        for (int i = 0; i < 200 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertEquals(10, guard.getCategoryInfo(type).fileCount);
        assertNull(guard.getInfo(type, "k0"));
        assertNotNull(guard.getInfo(type, "k29"));
        // Three previews take 3 × 70 = 210 MiB, over the 200 MiB limit; dropping the oldest, p0,
        // leaves 140 MiB in two files.
        assertEquals(2, guard.getCategoryInfo(preview).fileCount);
        assertNull(guard.getInfo(preview, "p0"));
        assertFalse(copies[0].exists());
        assertTrue(copies[1].exists() && copies[2].exists());

        // A start right after the first run, within seven days, returns false because there is
        // nothing to do.
        assertFalse(service.onStartJob(null));
    }

    @Test
    public void theAlarmBroadcastSchedulesTheShrinkJob() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling all jobs first means any pending job found below comes from the alarm
        // broadcast alone.
        scheduler.cancelAll();

        // send delivers the pending intent's broadcast, and idling the main looper lets the
        // receiver schedule the job.
        FileCacheShrinkAlarmUpdatePoster.createPendingIntent(context).send();
        ShadowLooper.idleMainLooper();

        // The shrink job is expected to be pending under job id 1.
        assertNotNull(scheduler.getPendingJob(1));
    }
}
