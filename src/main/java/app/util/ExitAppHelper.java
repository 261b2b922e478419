/*
 * Closes the app through an intent: requestExitApp relaunches the family activity with an exitApp
 * extra, and an activity that calls handleExitIntent then finishes itself.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.miui.newmidrive.ui.MiDriveFamilyActivity;

public class ExitAppHelper {

    public static boolean handleExitIntent(Activity activity) {
        final Intent intent = activity.getIntent();
        if (intent == null) {
            return false;
        }

        final boolean exitApp = intent.getBooleanExtra("exitApp", false);
        if (exitApp) {
            activity.finish();
            return true;
        }

        return false;
    }

    public static void requestExitApp(Context context) {
        final Intent intent = new Intent(context, MiDriveFamilyActivity.class);
        // CLEAR_TOP removes activities above an existing instance of the target in the task before
        // the intent is delivered.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("exitApp", true);
        context.startActivity(intent);
    }

}
