/*
 * Runs one user session through the file tab's menus against the drive server. Small helpers read
 * the latest dialog, type a name and confirm, open the new-folder dialog, poll until a condition
 * holds, wait for a result toast and complete SelectDirActivity's pick. Most steps check both the
 * server's listing and the screen. The steps depend on each other: Notes is renamed to Notes 2
 * before Notes 2 is moved into Docs, and Reports, made by the new-folder step, is inspected and
 * then deleted.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.miui.newmidrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.category.ActionModes;
import app.preview.DriveFiles;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The file tab's own menus and dialogs, as one user goes through them: a new folder from the upload
 * sheet (an empty or clashing name is refused), Save on the recommendation banner (a PDF of the
 * folder's pictures), then rename, move and delete from the selection's action mode, the move
 * through SelectDirActivity's result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileTabOperationsTest {

    /**
     * Sorts in place and returns the same list, so server listings compare with alphabetical
     * expectations whatever order they arrive in; the list passed in must be mutable.
     */
    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    /**
     * The cast expects an AppCompat AlertDialog; any other kind of latest dialog throws
     * ClassCastException here.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void enterName(String name) {
        AlertDialog dialog = latestDialog();
        // The name field is found by its type inside the dialog's window rather than by an id.
        ActionModes.findType(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, such as the empty-name toast that the test reads
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The action bar's "more" button opens the upload sheet, whose folder entry asks for a name. */
    private static void openNewFolderDialog(Activity activity) {
        activity.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View folders = Screens.find(sheet, activity.getString(R.string.category_folder));
        // The matched view may be a label inside a clickable row, so parents are climbed until one
        // takes clicks; a null from Screens.find throws NullPointerException here.
        while (!folders.isClickable()) {
            folders = (View) folders.getParent();
        }
        folders.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the background requests run until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Twenty-second cap; each pass moves the main looper's clock 100 ms and sleeps 50 ms of
        // real time, so background threads can post their results, giving at most about 400
        // passes.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Checked before idling, so a condition that is already true never times out; one that
            // never holds fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Waits for the toast that tells the operation's outcome, then for the list to be drawn again. */
    private static void awaitToast(int resId) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(resId);
        // Only the latest toast is compared, so if another toast replaces the expected one, the
        // wait runs on to the timeout.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks a folder in SelectDirActivity, confirms it and hands the result to the main screen. */
    private static void chooseFolder(MiDriveFamilyActivity main, String folder, int typeParam) throws Exception {
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectDirActivity.class.getName(), request.getComponent().getClassName());
        // The default of 0 means a missing extra fails unless 0 was expected; a move passes 1.
        assertEquals(typeParam, request.getIntExtra("type_param", 0));
        SelectDirActivity select = Robolectric.buildActivity(SelectDirActivity.class, request).setup().get();
        // The click is retried through await because the folder may not be listed yet when the
        // screen opens.
        await(() -> Screens.click(select, folder));
        String putIn = select.getString(R.string.select_dir_tail, folder);
        // The tail text, formatted with the folder name, appears once the pick has taken; confirm
        // is pressed only after that.
        await(() -> Screens.texts(select).contains(putIn));
        select.findViewById(R.id.select_confirm).performClick();
        assertTrue(select.isFinishing());
        // Robolectric does not pass results between separately built activities, so the code and
        // the intent are delivered to the main screen by hand.
        shadowOf(main).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void createsRenamesMovesAndDeletesThroughTheTabsDialogsAndActionMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        NetworkChecker checker = NetworkChecker.create(app);
        // Docs's id is kept so its contents can be listed after the move.
        String docs = FileApi.createFolder(checker, "0", "Docs");
        FileApi.createFolder(checker, "0", "Notes");
        String holiday = FileApi.createFolder(checker, "0", "Holiday 2024");
        // A 64 by 48 red PNG inside Holiday 2024 gives Save a picture to turn into the PDF that is
        // checked below.
        DriveFiles.upload(checker, holiday, "beach.png", DriveFiles.png(DriveFiles.RED, 64, 48));
        MiDriveFamilyActivity activity = DriveHost.openMainScreen(app);

        openNewFolderDialog(activity);
        Dialog nameDialog = latestDialog();
        // An empty name is refused with a toast and the same dialog stays open, so the next
        // enterName reuses it.
        enterName("");
        assertEquals(app.getString(R.string.error_filename_is_null), ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());
        // Docs already exists at the root, so the server refuses the name with the conflict toast.
        enterName("Docs");
        awaitToast(R.string.exception_create_folder_conflict);

        openNewFolderDialog(activity);
        enterName("Reports");
        awaitToast(R.string.create_folder_success);
        // Four names: the three seeded folders plus the new Reports.
        assertEquals(List.of("Docs", "Holiday 2024", "Notes", "Reports"), sorted(DriveHost.serverNames(checker, "0")));
        await(() -> Screens.texts(activity).contains("Reports"));

        // View.performClick returns true only when a click listener is set, so this also asserts
        // that the Save button is wired.
        assertTrue(activity.findViewById(R.id.save).performClick());
        // Captured right after the click, so the wait is on this dialog and not on a later one.
        Dialog saving = ShadowDialog.getLatestDialog();
        await(() -> !saving.isShowing());
        // The PDF takes the folder's name and sits beside the picture it was made from.
        assertEquals(List.of("Holiday 2024.pdf", "beach.png"), sorted(DriveHost.serverNames(checker, holiday)));

        ActionModes.longPress(activity, "Notes");
        ActionModes.choose(activity, R.id.action_rename);
        enterName("Notes 2");
        awaitToast(R.string.rename_success);
        assertEquals(List.of("Docs", "Holiday 2024", "Notes 2", "Reports"), sorted(DriveHost.serverNames(checker, "0")));
        await(() -> Screens.texts(activity).contains("Notes 2"));

        ActionModes.longPress(activity, "Notes 2");
        ActionModes.choose(activity, R.id.action_move);
        // Type 1 is what the move action is expected to send to SelectDirActivity.
        chooseFolder(activity, "Docs", 1);
        awaitToast(R.string.move_file_success);
        // A single name needs no sorting; Notes 2 is now Docs's only child.
        assertEquals(List.of("Notes 2"), DriveHost.serverNames(checker, docs));
        await(() -> !Screens.texts(activity).contains("Notes 2"));

        ActionModes.longPress(activity, "Reports");
        ActionModes.choose(activity, R.id.action_info);
        // The info dialog fills in the item's path, so this waits until "/Reports" is shown;
        // dismissing it lets the delete confirmation become the latest dialog.
        await(() -> Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "/Reports") != null);
        ShadowDialog.getLatestDialog().dismiss();

        ActionModes.longPress(activity, "Reports");
        ActionModes.choose(activity, R.id.action_delete);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.delete_file_success);
        // Two names remain: Notes 2 went into Docs and Reports was deleted.
        assertEquals(List.of("Docs", "Holiday 2024"), sorted(DriveHost.serverNames(checker, "0")));
        await(() -> !Screens.texts(activity).contains("Reports"));
    }
}
