/*
 * Walks the app's first run and guards each step that may not happen. The agreement is clicked
 * only if an AlertDialog is showing, permissions are granted only if the activity asked for them,
 * and tabs are shown only if the pager exists. The run therefore still completes when the launcher
 * skips any of these steps. show() runs between steps, letting the looper and background threads
 * work before dumping texts and screenshots. Each later step thus sees the screen that the
 * previous step produced.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.miui.newmidrive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import testsupport.DriveHost;
import testsupport.Screens;

/**
 * The README's start command: runs the app in Robolectric as a new user would. Starts the stand-in
 * server, signs in the system account, launches the launcher activity through the manifest's
 * launcher intent, accepts the privacy agreement, grants the permissions asked for, then shows
 * each of the three tabs. Prints the texts on the screen at each step and writes
 * target/screens/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("server: " + DriveHost.server());
        System.out.println("account: " + DriveHost.signIn(app).name);
        // The component names the launcher activity declared in the manifest. Its class is loaded
        // by name, so whichever activity is declared gets built.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().get();
        show("1-launch", activity);

        // getLatestDialog may be null or a dialog that was already closed. The instanceof test is
        // false for null, and isShowing skips dismissed dialogs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            show("2-agreed", activity);
        }
        // Only the most recent permission request is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // Granting through the shadow application makes later permission checks pass. The
            // result callback is then called by hand, so the activity continues as if the user had
            // granted every permission.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            show("3-main", activity);
        }
        ViewPager pager = activity.findViewById(R.id.file_view_pager);
        if (pager != null) {
            // The loop starts at 1 because page 0 is already shown at launch; with three pages, it
            // shows pages 1 and 2.
            for (int tab = 1; tab < pager.getAdapter().getCount(); tab++) {
                pager.setCurrentItem(tab);
                show("4-tab" + tab, activity);
            }
        }
    }

    private static void show(String step, Activity activity) throws Exception {
        // Twenty rounds of 100 ms looper time plus a 50 ms real sleep run 2 s of scheduled
        // main-thread tasks. They also give background threads about 1 s of wall time to post
        // their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        System.out.println("== " + step + ": " + Screens.texts(activity));
        // Screens.save skips a window whose width or height is still zero, so no PNG is written
        // for it.
        Screens.save(step, activity);
    }
}
