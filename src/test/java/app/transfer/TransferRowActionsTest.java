/*
 * Drives rows in the transfer tab's download list while both queued downloads are still waiting,
 * because their session service is not run until the end. Each step clicks a row or title button,
 * settles, and then reads the row status texts and the count on the transfer tab's navigation
 * badge. The badge drops as downloads pause and rises as they resume. Removing plan.txt takes it
 * off the list, and running the session afterwards downloads only notes.txt.
 */
package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;
import com.miui.newmidrive.session.service.DownloadSessionService;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.category.DownloadFragment;
import app.permission.PermissionHelper;
import app.permission.PrivacyPrefs;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * A transfer in the download list: its button pauses and resumes it, the title's button pauses and
 * resumes them all, and removing its record takes it off the list and out of the session; the rest
 * still downloads. The transfer tab's badge counts the transfers that are going.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferRowActionsTest {

    @Test
    public void pauseResumeAndRemoveChangeTheRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account account = DriveHost.signIn(app);
        DownloadTest.upload(app, account, "notes.txt", "first file".getBytes(StandardCharsets.UTF_8),
                "plan.txt", "the second file".getBytes(StandardCharsets.UTF_8));
        PrivacyPrefs.setPrivacyEnabled(app, true);
        shadowOf(app).grantPermissions(PermissionHelper.getPermissionNames(app));
        // The controller is kept so the activity's lifecycle can be driven later.
        ActivityController<MiDriveFamilyActivity> controller = Robolectric.buildActivity(MiDriveFamilyActivity.class).setup();
        DriveHost.settle();
        MiDriveFamilyActivity main = controller.get();
        // Queues both files; the session service is asked for but not run, so both rows stay
        // waiting.
        DownloadTest.downloadAll(main, account);
        ((ViewPager) main.findViewById(R.id.file_view_pager)).setCurrentItem(1);
        // The user leaves the app while the session service starts, and comes back.
        controller.pause().stop().start().resume();
        // Settles after the stop and restart, so the list shows the transfers the activity found
        // on coming back.
        DriveHost.settle();
        DownloadFragment downloads = (DownloadFragment) main.getSupportFragmentManager().getFragments().get(1)
                .getChildFragmentManager().findFragmentByTag("download");
        View list = downloads.getView();
        String waiting = app.getString(R.string.waiting_download);
        // Both downloads are waiting, and the badge counts 2 transfers going.
        assertEquals(waiting, status(list, "notes.txt"));
        assertEquals("2", badge(main));

        // The pie view toggles its row: the first click pauses notes.txt, which drops the badge to
        // 1, and the second click sets it waiting again.
        row(list, "notes.txt").findViewById(R.id.progress_pie_view).performClick();
        DriveHost.settle();
        assertEquals(app.getString(R.string.pause_download), status(list, "notes.txt"));
        assertEquals("1", badge(main));
        row(list, "notes.txt").findViewById(R.id.progress_pie_view).performClick();
        DriveHost.settle();
        assertEquals(waiting, status(list, "notes.txt"));

        // Pause all pauses every row; the badge then reads "" because badge gives an empty string
        // for a hidden count.
        Screens.find(list, app.getString(R.string.pause_all)).performClick();
        DriveHost.settle();
        assertEquals(app.getString(R.string.pause_download), status(list, "plan.txt"));
        assertEquals(app.getString(R.string.pause_download), status(list, "notes.txt"));
        assertEquals("", badge(main));
        Screens.find(list, app.getString(R.string.continue_all)).performClick();
        DriveHost.settle();
        assertEquals(waiting, status(list, "plan.txt"));
        assertEquals(waiting, status(list, "notes.txt"));

        // The long click must be handled, and the delete dialog is then opened on the fragment
        // directly and confirmed.
        assertTrue(row(list, "plan.txt").performLongClick());
        downloads.showActionDialog(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DriveHost.settle();
        // Find returns null once no view in the list shows plan.txt.
        assertNull(Screens.find(list, "plan.txt"));
        assertEquals(waiting, status(list, "notes.txt"));
        assertEquals("1", badge(main));

        // The session now runs, and only notes.txt is still queued.
        DownloadTest.runSession(app, DownloadSessionService.class);
        Map<String, byte[]> files = DownloadTest.downloads(app);
        assertEquals(Set.of("notes.txt"), files.keySet());
        List<String> texts = Screens.texts(main);
        // The done header shows a count of 1.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.transfer_done_file_count,
                app.getString(R.string.transfer_done), "1")));
    }

    /** The count on the transfer tab's navigation item; empty when it is hidden. */
    private static String badge(MiDriveFamilyActivity main) {
        List<TextView> tips = new ArrayList<>();
        collectTips(main.findViewById(R.id.bottom_navigation_bar), tips);
        // Index 1 is the second item_tips view found depth-first, which is the transfer tab's
        // badge.
        TextView tab = tips.get(1);
        return tab.getVisibility() == View.VISIBLE ? tab.getText().toString() : "";
    }

    private static void collectTips(View view, List<TextView> tips) {
        // A matching view is added and not searched further; other ViewGroups are searched child
        // by child in order.
        if (view.getId() == R.id.item_tips) {
            tips.add((TextView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectTips(((android.view.ViewGroup) view).getChildAt(i), tips);
            }
        }
    }

    /** The list row that shows the title. */
    static View row(View list, String title) {
        View view = Screens.find(list, title);
        // Climbs from the title text until its parent is the RecyclerView, so the result is the
        // whole row.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static String status(View list, String title) {
        // Reads the status text of the row that shows the title.
        return ((TextView) row(list, title).findViewById(R.id.transfer_status)).getText().toString();
    }
}
