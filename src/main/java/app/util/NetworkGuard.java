/*
 * Guards network actions by checking availability and, when offline, showing a toast and returning
 * false.
 */
package app.util;

import android.content.Context;

import com.miui.newmidrive.R;
import network.NetworkStatus;

public class NetworkGuard {
    public static boolean checkNetworkAvailable(Context context) {
        // True means callers may go on; false means the user has already been told.
        if (!NetworkStatus.getInstance(context).isNetworkAvailable()) {
            ToastUtils.showLongToast(context, R.string.exception_net_not_available);
            return false;
        }

        return true;
    }

    public static boolean checkNetworkForUpdate(Context context) {
        if (!NetworkStatus.getInstance(context).isNetworkAvailable()) {
            // Same check, with a shorter toast and an update-specific message.
            ToastUtils.showShortToast(context, R.string.update_no_network);
            return false;
        }

        return true;
    }
}
