/*
 * Runs the settings screen under Robolectric against the local drive server that DriveHost starts.
 * One test checks that a confirmed clear-cache empties the external cache directory. The other
 * checks that the create-shortcut preference pins one shortcut to the main activity and shows the
 * success toast. Each test signs in a fresh user first. Each UI step is followed by
 * DriveHost.settle so that looper tasks and background requests finish before the next assertion.
 * Screens finds preferences by their shown text, so both tests depend on the string resources.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import testsupport.DriveHost;
import testsupport.Screens;

/** Settings clears the app's cache once the user confirms, and adds the home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    @Test
    public void clearsTheCacheAfterTheConfirmDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        // The file sits in a subfolder, so the final empty-directory check also proves that
        // folders are removed, not only top-level files.
        File cached = new File(app.getExternalCacheDir(), "preview/photo.jpg");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        DriveHost.settle();
        assertTrue(Screens.click(activity, app.getString(com.miui.newmidrive.R.string.pref_clear_cache)));
        DriveHost.settle();
        // Clicking the preference only opens the confirmation dialog, so the file must still exist
        // until the positive button is pressed.
        assertTrue(cached.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DriveHost.settle();

        assertFalse(cached.exists());
        // list() also counts the preview folder, so this fails if clearing leaves an empty
        // subfolder behind.
        assertEquals(0, app.getExternalCacheDir().list().length);
    }

    /** Settings opened from the "my" tab's action bar. */
    @Test
    public void addsTheHomeScreenShortcut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        ((ViewPager) main.findViewById(com.miui.newmidrive.R.id.file_view_pager)).setCurrentItem(2);
        DriveHost.settle();
        assertTrue(main.findViewById(com.miui.newmidrive.R.id.setting).performClick());
        // Robolectric only records the started intent. The settings activity is then built from
        // that intent by hand, so it receives whatever extras the main screen sent.
        Intent intent = shadowOf(main).getNextStartedActivity();

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        DriveHost.settle();
        Screens.save("settings", activity);
        assertTrue(Screens.click(activity, app.getString(com.miui.newmidrive.R.string.pref_create_shortcut)));
        DriveHost.settle();

        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // Exactly one pinned shortcut is expected, so pinning twice or pinning an extra shortcut
        // fails here.
        assertEquals(1, pinned.size());
        assertEquals(new ComponentName(app, MiDriveFamilyActivity.class), pinned.get(0).getIntent().getComponent());
        assertEquals(app.getString(com.miui.newmidrive.R.string.tip_shortcut_added_success), ShadowToast.getTextOfLatestToast());
    }
}
