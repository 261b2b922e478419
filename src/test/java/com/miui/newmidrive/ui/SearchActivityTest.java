/*
 * Seeds Trips with Holiday 2024 inside, plus Work, then types into the search box and checks the
 * results. It deletes the match through its action mode and confirms it is gone from both the
 * server and the screen. It then searches an unknown name for the empty view, and finally 255
 * characters for the refusal toast. The same input field is reused, so each setText starts a new
 * search.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.miui.newmidrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.category.ActionModes;
import app.cloud.file.RecordPage;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * Search finds the files and folders whose names hold the typed text, in any folder; a result can
 * be deleted from its selection mode; an unknown name shows the empty view, and a keyword of 255
 * characters is refused with a toast.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    @Test
    public void findsMatchingNamesInAnyFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        String trips = FileApi.createFolder(checker, "0", "Trips");
        FileApi.createFolder(checker, trips, "Holiday 2024");
        FileApi.createFolder(checker, "0", "Work");

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // The input is looked up in the window's decor view by android.R.id.input, not in the
        // activity's content.
        EditText input = activity.getWindow().getDecorView().findViewById(android.R.id.input);
        // The lowercase keyword must still match "Holiday 2024", one level down inside Trips.
        input.setText("holiday");
        DriveHost.settle();

        List<String> texts = Screens.texts(activity);
        Screens.save("search-results", activity);
        // The summary line counts the single match; Work, which does not hold the keyword, must be
        // left out.
        assertTrue(texts.toString(), texts.contains("Holiday 2024") && texts.contains("\"holiday\": 1 file"));
        assertFalse(texts.toString(), texts.contains("Work"));

        ActionModes.longPress(activity, "Holiday 2024");
        ActionModes.choose(activity, R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DriveHost.settle();
        // Reads Trips' children straight from the server, so zero records proves the delete
        // reached the server and not just the list.
        RecordPage inTrips = FileApi.getChildrenFileInfo(checker, trips, "/", 1, 50, "", "NAME", "ALL");
        assertEquals(0, inTrips.records.size());
        assertFalse(Screens.texts(activity).contains("Holiday 2024"));

        input.setText("no such name");
        DriveHost.settle();
        Screens.save("search-empty", activity);
        assertTrue(Screens.texts(activity).toString(), Screens.texts(activity).contains("No matching files"));

        // Only the main looper is idled here, since the refusal toast is expected without waiting
        // on any server request.
        input.setText("x".repeat(255));
        shadowOf(Looper.getMainLooper()).idle();
        // Compared with a literal English string, not a resource.
        assertEquals("The keyword is too long", ShadowToast.getTextOfLatestToast());
    }
}
