/*
 * Drives the About screen from the main screen's third tab and checks where each of its links
 * leads. The two licence links must show their title and load the URL that PermissionHelper gives.
 * The withdraw link must carry the recall extra, and the cancel and permission links must show
 * their own titles. The about field is filled inside the test before follow is first called. Each
 * follow reads the next intent About started and builds that screen from it, so each tap needs
 * exactly one matching follow.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import app.permission.PermissionHelper;
import testsupport.DriveHost;
import testsupport.Screens;

/** About, opened from the "my" tab: its links open the licence pages, the revoke pages and the permissions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h800dp")
public class AboutMiDriveActivityTest {

    /**
     * Assigned in the test once About is built; follow reads it, so follow cannot run before that
     * assignment.
     */
    private AboutMiDriveActivity about;

    /** Taps the link and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    private Activity follow(int title) throws Exception {
        // The failure message is the list of visible texts, so a link that is not found shows what
        // was on screen instead.
        assertTrue(Screens.texts(about).toString(), Screens.click(about, about.getString(title)));
        Intent intent = shadowOf(about).getNextStartedActivity();
        // The class comes from the started intent's component; callers cast the result, so a link
        // that opens another screen fails there with a ClassCastException.
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        DriveHost.settle();
        return activity;
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        ((ViewPager) main.findViewById(R.id.file_view_pager)).setCurrentItem(2);
        DriveHost.settle();
        assertTrue(Screens.click(main, app.getString(R.string.about_title)));
        Intent intent = shadowOf(main).getNextStartedActivity();
        about = Robolectric.buildActivity(AboutMiDriveActivity.class, intent).setup().get();
        DriveHost.settle();
        Screens.save("about", about);

        LicenseActivity agreement = (LicenseActivity) follow(R.string.user_agreement_title);
        assertTrue(Screens.texts(agreement).contains(app.getString(R.string.user_agreement_title)));
        // ShadowWebView records the last URL handed to the web view, so this checks what was
        // loaded, not only the title shown.
        assertEquals(PermissionHelper.getUserAgreementUrl(),
                ((ShadowWebView) shadowOf(agreement.webView)).getLastLoadedUrl());
        LicenseActivity policy = (LicenseActivity) follow(R.string.privacy_policy);
        assertTrue(Screens.texts(policy).contains(app.getString(R.string.privacy_policy)));
        assertEquals(PermissionHelper.getPrivacyPolicyUrl(),
                ((ShadowWebView) shadowOf(policy.webView)).getLastLoadedUrl());

        Activity withdraw = follow(R.string.privacy_recall_title);
        // The boolean defaults to false, so an intent without the extra fails here.
        assertTrue(withdraw.getIntent().getBooleanExtra("extra_is_recall_privacy", false));
        assertTrue(Screens.texts(withdraw).contains(app.getString(R.string.privacy_recall_title)));
        Activity cancel = follow(R.string.cancel_mi_drive_title);
        assertTrue(Screens.texts(cancel).contains(app.getString(R.string.cancel_mi_drive_title)));

        Activity permissions = follow(R.string.pref_permission_management);
        assertTrue(Screens.texts(permissions).contains(app.getString(R.string.permission_camera_title)));
    }
}
