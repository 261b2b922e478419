package com.miui.newmidrive.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.lbe.security.miui.PermissionStateProvider;
import com.miui.newmidrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import testsupport.DriveHost;
import testsupport.Screens;

/**
 * Permission management lists the three permission groups with the state the security center
 * reports; a tap on a group the app may ask for asks, a tap on an allowed one opens the system's
 * permission editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionManagementActivityTest {

    /** The security center with its permission-state provider, as the system has it. */
    private static void installSecurityCenter(Application app) {
        // The package is installed with the "miui.supportGetPermissionState" meta-data set to
        // true, alongside the provider registered below.
        PackageInfo info = new PackageInfo();
        info.packageName = PermissionStateProvider.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PermissionStateProvider.PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putBoolean("miui.supportGetPermissionState", true);
        shadowOf(app.getPackageManager()).installPackage(info);
        // Registering the provider at its authority lets ContentResolver queries for that
        // authority reach it under Robolectric.
        Robolectric.setupContentProvider(PermissionStateProvider.class, PermissionStateProvider.AUTHORITY);
    }

    @Test
    public void showsEachGroupsStateAndActsOnATap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DriveHost.signIn(app);
        installSecurityCenter(app);
        // Only the camera is granted, so storage and accounts stay denied, as the three state
        // checks below expect.
        shadowOf(app).grantPermissions("android.permission.CAMERA");

        PermissionManagementActivity activity = Robolectric.buildActivity(PermissionManagementActivity.class).setup().get();
        DriveHost.settle();
        List<String> texts = Screens.texts(activity);
        Screens.save("permissions", activity);
        String storage = app.getString(R.string.permission_storage_title);
        String camera = app.getString(R.string.permission_camera_title);
        String accounts = app.getString(R.string.permission_account_title);
        // The state label is the second text after the group title, with one other text between
        // them; the failure message lists every text.
        assertEquals(texts.toString(), app.getString(R.string.permission_denied), texts.get(texts.indexOf(storage) + 2));
        assertEquals(app.getString(R.string.permission_accpeted), texts.get(texts.indexOf(camera) + 2));
        assertEquals(app.getString(R.string.permission_denied), texts.get(texts.indexOf(accounts) + 2));

        assertTrue(Screens.click(activity, storage));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Storage is asked for through the two media-read permissions, in this order and with no
        // others.
        assertArrayEquals(new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_AUDIO"},
                request.requestedPermissions);

        assertTrue(Screens.click(activity, camera));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // The editor intent names this app under extra_pkgname, so the check covers both the
        // action and the target package.
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
        assertEquals(app.getPackageName(), editor.getStringExtra("extra_pkgname"));
    }
}
