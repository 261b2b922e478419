/*
 * Takes a one-time snapshot of the connected, mobile and metered flags from ConnectivityManager,
 * and sameConfig compares two snapshots flag by flag.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A snapshot of the active network, taken when it is built.
 */
public class NetworkStatus {

    private final boolean connected;
    private final boolean mobile;
    private final boolean metered;

    private NetworkStatus(boolean connected, boolean mobile, boolean metered) {
        this.connected = connected;
        this.mobile = mobile;
        this.metered = metered;
    }

    public static NetworkStatus get(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network leaves every flag false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // Both mobile and metered are forced false when not connected, so any two disconnected
        // snapshots compare equal in sameConfig.
        boolean mobile = connected && info.getType() == ConnectivityManager.TYPE_MOBILE;
        boolean metered = connected && cm.isActiveNetworkMetered();
        return new NetworkStatus(connected, mobile, metered);
    }

    public static NetworkStatus getInstance(Context context) {
        return get(context);
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isNetworkAvailable() {
        return connected;
    }

    public boolean isMobileConnected() {
        return mobile;
    }

    public boolean isMetered() {
        return metered;
    }

    /**
     * Returns false for a null other, so a comparison against a missing snapshot counts as a
     * config change.
     */
    boolean sameConfig(NetworkStatus other) {
        return other != null && connected == other.connected && mobile == other.mobile && metered == other.metered;
    }
}
