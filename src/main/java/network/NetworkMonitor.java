/*
 * Keeps one process-wide monitor. On creation it registers a connectivity broadcast receiver. On
 * each broadcast it takes a new NetworkStatus snapshot and posts the callback notifications to the
 * main looper. init must run before getInstance, which otherwise throws IllegalStateException.
 * init builds the instance once, so contexts passed to later calls are ignored. The check methods
 * read a fresh snapshot and throw NetworkUnavailableException, while the NetworkChecker overloads
 * hand this monitor to the checker.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.retry.NetworkChecker;

/**
 * Process-wide view of the network: answers NetworkChecker queries and tells callbacks, on the
 * main thread, when connectivity changes.
 */
public class NetworkMonitor {

    /**
     * Called on the main thread. onNetworkChanged follows every connectivity broadcast;
     * onNetworkConfigChanged follows only those that change connected, mobile or metered state.
     */
    public interface NetworkCallback {
        void onNetworkChanged();

        default void onNetworkConfigChanged() {
        }
    }

    public static class NetworkUnavailableException extends Exception {
        public NetworkUnavailableException(String message) {
            super(message);
        }
    }

    /**
     * Volatile so that getInstance, which is not synchronized, sees the instance that init
     * published.
     */
    private static volatile NetworkMonitor instance;

    private final Context context;
    /**
     * Bound to the main looper, so callbacks run on the main thread whatever thread delivered the
     * broadcast.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a callback add or remove callbacks during notification; the running loop
     * keeps iterating the list as it was.
     */
    private final List<NetworkCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Snapshot from the previous broadcast, or from construction, that the next broadcast compares
     * against.
     */
    private volatile NetworkStatus lastStatus;

    private NetworkMonitor(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Taken before registering, so even the first broadcast has a snapshot to compare against.
        lastStatus = NetworkStatus.get(this.context);
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                onConnectivityChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Synchronized so two concurrent first calls cannot build two instances and register two
     * receivers.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NetworkMonitor(context);
        }
    }

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            throw new IllegalStateException("NetworkMonitor.init was not called");
        }
        return instance;
    }

    private void onConnectivityChanged() {
        NetworkStatus status = NetworkStatus.get(context);
        // For example, a switch from Wi-Fi to mobile flips mobile from false to true, so
        // configChanged is true; a broadcast with unchanged flags only fires onNetworkChanged.
        final boolean configChanged = !status.sameConfig(lastStatus);
        // Updated before posting, so the next broadcast compares against this snapshot even if the
        // posted runnable has not run yet.
        lastStatus = status;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each callback gets onNetworkChanged and then, when the config changed,
                // onNetworkConfigChanged before the next callback is called.
                for (NetworkCallback callback : callbacks) {
                    callback.onNetworkChanged();
                    if (configChanged) {
                        callback.onNetworkConfigChanged();
                    }
                }
            }
        });
    }

    public void checkAnyNetwork() throws NetworkUnavailableException {
        // Reads a fresh snapshot rather than lastStatus, so the answer reflects the state at call
        // time.
        if (!NetworkStatus.get(context).isConnected()) {
            throw new NetworkUnavailableException("no network");
        }
    }

    /**
     * Connectivity is checked first, so a disconnected device reports "no network" rather than a
     * metered one.
     */
    public void checkFreeNetwork() throws NetworkUnavailableException {
        NetworkStatus status = NetworkStatus.get(context);
        if (!status.isConnected()) {
            throw new NetworkUnavailableException("no network");
        }
        if (status.isMetered()) {
            throw new NetworkUnavailableException("only a metered network");
        }
    }

    /**
     * check, checkNetwork and register all delegate to checker.check(this); the checker's
     * exception passes through unchanged.
     */
    public void check(NetworkChecker checker) throws NetworkChecker.NetworkException {
        checker.check(this);
    }

    public void checkNetwork(NetworkChecker checker) throws NetworkChecker.NetworkException {
        checker.check(this);
    }

    public void register(NetworkChecker checker) throws NetworkChecker.NetworkException {
        checker.check(this);
    }

    /**
     * isAvailable and isSignedIn both return checker.isAvailable(this).
     */
    public boolean isAvailable(NetworkChecker checker) {
        return checker.isAvailable(this);
    }

    public boolean isSignedIn(NetworkChecker checker) {
        return checker.isAvailable(this);
    }

    public void addCallback(NetworkCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(NetworkCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Alias of addCallback, as unregisterCallback is of removeCallback.
     */
    public void registerCallback(NetworkCallback callback) {
        addCallback(callback);
    }

    public void unregisterCallback(NetworkCallback callback) {
        removeCallback(callback);
    }
}
