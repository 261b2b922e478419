/*
 * Covers two start paths after the shared sign-in in the @Before method. Without a resolvable
 * system permission page, the activity shows its own consent dialog. Accepting it turns privacy on
 * and requests runtime permissions with code 46; answering with all grants leads to a three-page
 * pager. When the system's permission-declare intent does resolve, the activity starts it for
 * result with code 128; a result of 0 finishes the activity and leaves consent off.
 */
package com.miui.newmidrive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.permission.PrivacyPrefs;
import testsupport.DriveHost;

/**
 * The start: a fresh install asks for privacy consent; accepting it and granting the permissions
 * leads to the main screen with its three tabs; refusing it on the system's permission page closes
 * the app.
 */
@RunWith(RobolectricTestRunner.class)
public class MiDriveFamilyActivityTest {

    /**
     * Set before each test by signIn.
     */
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
    }

    @Test
    public void acceptingConsentAndPermissionsShowsTheThreeTabs() {
        // No resolve info is registered for the permission page in this test, which leads to the
        // in-app consent dialog checked next.
        Activity activity = Robolectric.buildActivity(MiDriveFamilyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());

        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyPrefs.isPrivacyEnabled(app));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(46, request.requestCode);
        // Granting in the shadow application keeps later permission checks in line with the grant
        // result delivered below.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One PERMISSION_GRANTED entry per requested permission, so both arrays the callback gets
        // have the same length.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not answer permission requests by itself, so the result is delivered by
        // hand with the code the request used.
        activity.onRequestPermissionsResult(46, request.requestedPermissions, granted);
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.file_view_pager);
        assertNotNull(pager.getAdapter());
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusingConsentOnThePermissionPageClosesTheApp() {
        // Action and package must match the activity's query for the registered ResolveInfo to be
        // returned.
        Intent page = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE").setPackage("com.miui.securitycenter");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.miui.securitycenter";
        info.activityInfo.name = "PermissionDeclareActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(page, info);

        Activity activity = Robolectric.buildActivity(MiDriveFamilyActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(128, started.requestCode);

        // 0 is Activity.RESULT_CANCELED, sent with no data, as if the user refused on that page.
        shadowOf(activity).receiveResult(started.intent, 0, null);
        assertTrue(activity.isFinishing());
        assertFalse(PrivacyPrefs.isPrivacyEnabled(app));
    }
}
