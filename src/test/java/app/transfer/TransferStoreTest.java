package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.cloud.file.FileDownloadInfo;
import app.cloud.file.SessionJobInfo;
import app.cloud.file.SessionJobInfo.JobStatus;
import app.cloud.file.TransferTask;
import app.filelist.FileTask.TaskType;
import transfer.store.TransferJobManager;
import transfer.store.TransferStore;

/**
 * The job store's rules over session.db: added jobs are ONGOING in the order added, a key added
 * again replaces its job, pause all keeps the progress and leaves failed jobs alone, resume all
 * brings back paused and failed jobs, done jobs list the latest first, and each transfer type
 * keeps its own jobs; every change is told on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferStoreTest {

    private static TransferTask download(String id) {
        return new FileDownloadInfo(id, id + ".txt", null, "sha" + id, false, false, 10, 1, null, null);
    }

    private static List<String> names(List<SessionJobInfo> jobs) {
        List<String> names = new ArrayList<>();
        for (SessionJobInfo job : jobs) {
            names.add(job.transferInfo.getName() + ":" + job.status.name() + ":" + job.progress);
        }
        return names;
    }

    @Test
    public void jobsMoveThroughPauseResumeAndDone() throws Exception {
        TransferStore downloads = TransferJobManager.createJobStore(TaskType.DOWNLOAD);
        List<TaskType> changes = new ArrayList<>();
        downloads.addListener(changes::add);
        TransferTask a = download("a");
        TransferTask b = download("b");
        TransferTask c = download("c");
        downloads.addJobs(List.of(a, b, c));
        downloads.addJobs(List.of(b));
        assertEquals(List.of("a.txt:ONGOING:0", "c.txt:ONGOING:0", "b.txt:ONGOING:0"), names(downloads.listAll()));
        assertEquals(List.of("a.txt:ONGOING:0"), names(downloads.listPage(1)));

        downloads.markFailed(c);
        assertEquals(2, downloads.pauseAll(Map.of(a.getKey(), 4L)));
        assertEquals(List.of("a.txt:PAUSE:4", "c.txt:FAIL:0", "b.txt:PAUSE:0"), names(downloads.listAll()));
        assertEquals(0, downloads.listPage(10).size());
        assertEquals(3, downloads.resumeAll());
        assertEquals(3, downloads.countByState(JobStatus.ONGOING));

        downloads.markSuccess(b);
        Thread.sleep(5);
        downloads.markSuccess(a);
        assertEquals(1, downloads.setStatus(List.of(c.getKey()), JobStatus.REMOVE));
        assertEquals(List.of("a.txt:SUCCESS:4", "b.txt:SUCCESS:0"), names(downloads.listPageByState(10)));
        assertEquals(0, downloads.listAll().size());
        assertEquals(0, TransferJobManager.createJobStore(TaskType.UPLOAD).countByState(JobStatus.SUCCESS));

        assertEquals(0, changes.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, changes.size());
    }
}
