/*
 * Both tests share withdraw(), which opens the withdraw page in recall mode, taps its confirm
 * button and returns the page. With nothing on the drive, the page finishes, shows the success
 * toast and starts the main activity with exitApp set. After a 1024-byte file is uploaded through
 * StorageManageActivityTest.uploadFile, the page stays open, shows the alert text and drops the
 * confirm button.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.miui.newmidrive.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import testsupport.DriveHost;
import testsupport.Screens;

/**
 * Withdrawing consent: the drive server is asked whether the drive holds anything; an empty drive
 * has the consent revoked and the app exits, a drive with files stops at the alert page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RevokeOrLogoutActivityTest {

    /**
     * Set before each test by signIn.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
    }

    /** Opens the withdraw page as About does and taps its button. */
    private RevokeOrLogoutActivity withdraw() throws Exception {
        // The same recall flag that AboutMiDriveActivityTest checks on the intent About starts.
        Intent intent = new Intent(app, RevokeOrLogoutActivity.class).putExtra("extra_is_recall_privacy", true);
        RevokeOrLogoutActivity activity = Robolectric.buildActivity(RevokeOrLogoutActivity.class, intent).setup().get();
        DriveHost.settle();
        Screens.save("revoke-confirm", activity);
        assertTrue(Screens.click(activity, app.getString(R.string.privacy_recall_confirm_button)));
        DriveHost.settle();
        return activity;
    }

    @Test
    public void anEmptyDriveEndsInTheExit() throws Exception {
        RevokeOrLogoutActivity activity = withdraw();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.privacy_recall_success), ShadowToast.getTextOfLatestToast());
        // The exit goes through the main activity; the extra defaults to false, so an intent
        // without exitApp fails here.
        Intent exit = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiDriveFamilyActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("exitApp", false));
    }

    @Test
    public void filesOnTheDriveStopAtTheAlertPage() throws Exception {
        // A single 1024-byte file makes the drive non-empty, which sends the withdraw to the alert
        // page.
        StorageManageActivityTest.uploadFile(app, "notes.txt", 1024);
        RevokeOrLogoutActivity activity = withdraw();

        List<String> texts = Screens.texts(activity);
        Screens.save("revoke-alert", activity);
        assertFalse(activity.isFinishing());
        // Matched by the prefix of the English text, since the alert text is not looked up from a
        // resource here.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("After you withdraw consent")));
        // The missing confirm button shows that the page switched to the alert and did not just
        // add it.
        assertFalse(texts.contains(app.getString(R.string.privacy_recall_confirm_button)));
    }
}
