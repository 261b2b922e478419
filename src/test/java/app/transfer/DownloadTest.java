/*
 * Robolectric tests that drive a download end to end. The files first go onto the server through
 * the upload session, and the main screen's file tab then lists them. A download operation queues
 * the listed files, and the download session service is run by hand from the intent the app asked
 * the system to start. Results are read back from three places: the MediaStore downloads
 * collection, the notification manager's shadow and the transfer tab's text. The static helpers
 * upload, runSession, downloads and downloadAll are also called by the other transfer tests in
 * this package, so changing them changes those tests too.
 */
package app.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.session.service.DownloadSessionService;
import com.miui.newmidrive.ui.CommonPreviewActivity;
import com.miui.newmidrive.session.service.UploadSessionService;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.List;
import java.util.Set;

import app.cloud.CloudBackupSessionHelper;
import app.cloud.file.FileUploadInfo;
import app.cloud.file.TransferTask;
import app.convert.DownloadOperation;
import app.convert.FileOperation;
import app.files.RecentFileItem;
import app.filelist.FileItem;
import app.preview.FileListAdapter;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * Cloud files chosen in the file tab download through the download session into the download
 * folder with the server's bytes, end in a done notification and show as completed in the transfer
 * tab's download list, where a finished download opens in the preview.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void twoCloudFilesDownloadIntoTheDownloadFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same account is later passed to downloadAll, so the files are fetched for the
        // account they were uploaded under.
        Account account = DriveHost.signIn(app);
        byte[] first = "first file".getBytes(StandardCharsets.UTF_8);
        byte[] second = "the second file".getBytes(StandardCharsets.UTF_8);
        // One name holds the other, and each still downloads into its own file.
        upload(app, account, "notes.txt", first, "old notes.txt", second);

        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        // The set holds the distinct FileItems the file tab listed, and equal items collapse into
        // one entry, so 2 means both uploaded files appear as separate rows and nothing else is
        // listed.
        assertEquals(2, downloadAll(main, account).size());
        // The download operation only asks the system to start the session, and nothing downloads
        // until runSession builds and starts that service.
        runSession(app, DownloadSessionService.class);

        Map<String, byte[]> downloads = downloads(app);
        // The key set is the failure message, so a wrong count shows which names actually landed
        // in the folder.
        assertEquals(downloads.keySet().toString(), 2, downloads.size());
        assertArrayEquals(first, downloads.get("notes.txt"));
        assertArrayEquals(second, downloads.get("old notes.txt"));
        // Exactly one notification must be shown, summing up both files rather than one
        // notification per file.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.download_done_info_for_sys_title),
                shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 files downloaded", shown.get(0).extras.getString(Notification.EXTRA_TEXT));

        ((ViewPager) main.findViewById(R.id.file_view_pager)).setCurrentItem(1);
        // Lets the pager switch to the transfer tab and its lists bind before their texts are
        // read.
        DriveHost.settle();
        List<String> texts = Screens.texts(main);
        // The header is built from the same format string the app uses, with a count of "2";
        // indexOf gives -1 when it is absent, which the next assertion rejects.
        int done = texts.indexOf(app.getString(R.string.transfer_done_file_count, app.getString(R.string.transfer_done), "2"));
        assertTrue(texts.toString(), done >= 0);
        // Both names must come after the header in view order, so they are listed under the
        // completed section rather than above it.
        assertTrue(texts.toString(), texts.subList(done, texts.size()).containsAll(List.of("notes.txt", "old notes.txt")));

        // A finished download opens in the preview.
        View list = main.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager()
                .findFragmentByTag("download").getView();
        // Clicking the row starts the preview activity; row climbs from the title text to the row
        // view that the RecyclerView holds.
        TransferRowActionsTest.row(list, "notes.txt").performClick();
        // Takes the intent the click just started from the activity's shadow.
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The "item" extra carries the FileItem, and its file path parses to a Uri that the
        // content resolver opens to compare the bytes with what was uploaded.
        FileItem opened = (FileItem) preview.getExtras().get("item");
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(opened.getFilePath()))) {
            assertArrayEquals(first, in.readAllBytes());
        }
    }

    /** The files in the download folder (Download/MiDrive, through MediaStore) by name. */
    static Map<String, byte[]> downloads(Application app) throws Exception {
        // Keyed by display name, so two entries with the same name would leave only the last one
        // read.
        Map<String, byte[]> files = new HashMap<>();
        ContentResolver resolver = app.getContentResolver();
        // A null projection returns all columns; the wildcards on both sides match the app's
        // folder under Download and any folder below it.
        try (Cursor cursor = resolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null,
                "relative_path like ?", new String[]{"%" + Environment.DIRECTORY_DOWNLOADS + "/MiDrive%"}, null)) {
            while (cursor.moveToNext()) {
                // Each row's _ID is appended to the collection Uri to get a Uri the resolver can
                // open.
                Uri uri = ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads._ID)));
                try (InputStream in = resolver.openInputStream(uri)) {
                    files.put(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME)),
                            in.readAllBytes());
                }
            }
        }
        // Empty when the query matches no rows.
        return files;
    }

    /** Puts the files on the server the way the app uploads them. */
    static void upload(Application app, Account account, String name1, byte[] bytes1, String name2, byte[] bytes2)
            throws Exception {
        // Both files are written into the cache dir under the given names; equal names would make
        // the second write replace the first.
        List<TransferTask> tasks = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getCacheDir(), i == 0 ? name1 : name2);
            Files.write(file.toPath(), i == 0 ? bytes1 : bytes2);
            // "0" is the same id the other tests use for the root page, and the file's path is
            // passed both as its source and as the last argument.
            tasks.add(new FileUploadInfo(file.getName(), file.getPath(), "0", null, System.currentTimeMillis(),
                    file.length(), false, null, null, file.getPath()));
        }
        // This only queues the tasks; the session it asks the system to start is then run by
        // runSession.
        CloudBackupSessionHelper.getInstance().uploadFilesForAccount(app, account, tasks, null);
        runSession(app, UploadSessionService.class);
    }

    /** Runs the session service the app asked the system to start, as the system would. */
    static void runSession(Application app, Class<? extends android.app.Service> service) throws Exception {
        // Runs the main-looper work that asks for the service, so its start intent is recorded
        // before it is read.
        DriveHost.settle();
        // Takes the next started service intent, so each call consumes one start; a missing start
        // or a different class fails the test.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // Builds the service with that intent and delivers one start (flags 0, start id 1) as the
        // system would for its first start.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // Lets the work the session posts to the main looper finish before the caller checks
        // results.
        DriveHost.settle();
    }

    /** Downloads every file that the file tab lists, as its download operation does; returns those files. */
    static Set<FileItem> downloadAll(MiDriveFamilyActivity main, Account account) {
        Set<FileItem> chosen = new HashSet<>();
        // Searches the whole window for the file tab's list and takes the rows it currently holds.
        for (RecentFileItem item : fileTabItems(main.getWindow().getDecorView())) {
            chosen.add(item.file);
        }
        // The callbacks do nothing; the test sees the result through the session service the
        // operation asks to start, not through them.
        new DownloadOperation(main, account, chosen, new FileOperation.OperationCallback() {
            @Override
            public void onStarted(FileOperation operation) {
            }

            @Override
            public void onPending(FileOperation operation) {
            }

            @Override
            public void onFinished(FileOperation operation) {
            }
        }).startDownload();
        return chosen;
    }

    /** The rows the file tab's list shows. */
    private static List<RecentFileItem> fileTabItems(View view) {
        // Depth-first search: the first RecyclerView whose adapter is a FileListAdapter wins, and
        // any other RecyclerView is searched like any other ViewGroup; null when none is found.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FileListAdapter) {
            return ((FileListAdapter) ((RecyclerView) view).getAdapter()).getItems();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                List<RecentFileItem> items = fileTabItems(((ViewGroup) view).getChildAt(i));
                if (items != null) {
                    return items;
                }
            }
        }
        return null;
    }
}
