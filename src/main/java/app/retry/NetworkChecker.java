/*
 * Decides whether network work may proceed by asking a NetworkMonitor, either as a boolean through
 * isAvailable or as a checked NetworkException through check. The static factory returns the one
 * implementation shown here. In that implementation both entry points call the same probe with the
 * same flag, so they apply the same test.
 */
package app.retry;

import android.content.Context;

import network.NetworkMonitor;
import network.NetworkMonitor.NetworkUnavailableException;

public abstract class NetworkChecker {

    public static NetworkChecker create(Context context) {
        // Passes false, so checkers made here accept any network instead of requiring a free one.
        return new ContextNetworkChecker(context, false);
    }

    public static class NetworkException extends Exception {

        public NetworkException() {
            super();
        }

        public NetworkException(String message) {
            super(message);
        }
    }

    public abstract void check(NetworkMonitor monitor) throws NetworkException;

    public abstract boolean isAvailable(NetworkMonitor monitor);

    private static class ContextNetworkChecker extends NetworkChecker {

        private final Context mContext;
        private final boolean mFreeNetworkOnly;

        private ContextNetworkChecker(Context context, boolean freeNetworkOnly) {
            mContext = context;
            mFreeNetworkOnly = freeNetworkOnly;
        }

        /**
         * Turns the monitor's NetworkUnavailableException into false and a normal return into
         * true; any other exception from the monitor propagates unchanged.
         */
        private static boolean probe(NetworkMonitor networkMonitor, boolean freeNetworkOnly) {
            if (freeNetworkOnly) {
                try {
                    networkMonitor.checkFreeNetwork();
                } catch (final NetworkUnavailableException e) {
                    return false;
                }
            } else {
                try {
                    networkMonitor.checkAnyNetwork();
                } catch (final NetworkUnavailableException e) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public void check(NetworkMonitor networkMonitor) throws NetworkException {
            if (!probe(networkMonitor, mFreeNetworkOnly)) {
                // The message embeds toString(), so it records which checker and which flag
                // rejected the network.
                throw new NetworkException("network not available: " + toString());
            }
        }

        @Override
        public boolean isAvailable(NetworkMonitor networkMonitor) {
            return probe(networkMonitor, mFreeNetworkOnly);
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{mContext=" + mContext + ", mFreeNetworkOnly=" + mFreeNetworkOnly + "}";
        }

    }

}
