// Stand-in for the app store's update service (update.UpdateManager). No app store is reachable
// here, so the only version it knows of is the installed one: a check answers "no network" when
// the device is offline, "no app info" when the package is not installed, else "no update".
// Answers reach the listener on the main thread.
package update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class UpdateManager {
    private static final int STATUS_NO_UPDATE = 1;
    private static final int STATUS_NO_NETWORK = 3;
    private static final int STATUS_FAILED = 4;
    private static final int STATUS_NO_APP_INFO = 5;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static volatile boolean autoDownload = true;
    private static volatile UpdateListener listener;

    public static void setAutoDownload(boolean enable) {
        autoDownload = enable;
    }

    public static void setListener(UpdateListener updateListener) {
        listener = updateListener;
    }

    /** The second argument is the store's own option; this stand-in has no use for it. */
    public static void checkUpdate(Context context, boolean option) {
        Context appContext = context.getApplicationContext();
        new Thread(() -> report(check(appContext)), "UpdateManager").start();
    }

    /** Nothing has been offered, so there is nothing to download. */
    public static void startDownload() {
        report(STATUS_FAILED);
    }

    private static int check(Context context) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return STATUS_NO_NETWORK;
        }
        try {
            context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return STATUS_NO_APP_INFO;
        }
        return STATUS_NO_UPDATE;
    }

    private static void report(int status) {
        MAIN.post(() -> {
            UpdateListener current = listener;
            if (current != null) {
                current.onUpdateResult(status, null);
            }
        });
    }
}
