/*
 * Adds network waiting to the step machine. When a step throws NetworkChecker.NetworkException,
 * doStep remembers that step and switches to a wait step; waitForNetwork returns to it once the
 * task's checker passes. Two wait steps separate having no network at all from having a network
 * that the task's checker rejects. fallbackStep is shared by these two paths and is set only when
 * a step fails.
 */
package app.transfer4;

import android.accounts.Account;
import android.content.Context;
import android.os.Handler;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.retry.NetworkChecker;
import network.NetworkMonitor;

public abstract class NetworkTask extends BaseTask {
    public static final class NetworkStep extends TaskStep {
        public static final NetworkStep WAIT_FOR_ANY_NETWORK = new NetworkStep("WAIT_FOR_ANY_NETWORK");
        public static final NetworkStep WAIT_FOR_PROPER_NETWORK = new NetworkStep("WAIT_FOR_PROPER_NETWORK");

        private NetworkStep(String name) {
            super(name);
        }

        public static boolean isWaitStep(TaskStep step) {
            return WAIT_FOR_ANY_NETWORK == step || WAIT_FOR_PROPER_NETWORK == step;
        }
    }

    private final NetworkChecker network;
    private TaskStep fallbackStep;

    public NetworkTask(NetworkTaskParams params) {
        super(params);

        Objects.requireNonNull(params.network, "network == null");
        this.network = params.network;
    }

    /**
     * Uses a default checker built from the context, not the task's own, to tell whether any
     * network is up.
     */
    private boolean tryNetwork(NetworkMonitor networkMonitor) {
        try {
            networkMonitor.checkNetwork(NetworkChecker.create(getContext()));
            return true;
        } catch (NetworkChecker.NetworkException ex) {
            return false;
        }
    }

    /**
     * Loops until the result differs from the step it was called with, because BaseTask rejects a
     * repeated step. Each pass registers the callback before checking, so a change after the check
     * ends the one-minute wait at once. Example: on WAIT_FOR_ANY_NETWORK a network appears that
     * the task's checker still rejects; the step is reclassified as WAIT_FOR_PROPER_NETWORK and
     * returned.
     */
    private TaskStep waitForNetwork(TaskStep currentStep) throws InterruptedTaskException {
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();

        TaskStep returnStep = currentStep;

        while (returnStep == currentStep) {
            final CountDownLatch downLatch = new CountDownLatch(1);
            final NetworkMonitor.NetworkCallback callback = new NetworkMonitor.NetworkCallback() {
                @Override
                public void onNetworkChanged() {
                    downLatch.countDown();
                }
            };

            networkMonitor.addCallback(callback);

            try {
                networkMonitor.checkNetwork(network);
                returnStep = fallbackStep;
            } catch (NetworkChecker.NetworkException ex) {
                try {
                    downLatch.await(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    networkMonitor.removeCallback(callback);
                    // The callback is removed here first, because throwAsInterrupted always throws
                    // and skips the removal below.
                    throwAsInterrupted(e);
                }

                if (tryNetwork(networkMonitor)) {
                    returnStep = NetworkStep.WAIT_FOR_PROPER_NETWORK;
                } else {
                    returnStep = NetworkStep.WAIT_FOR_ANY_NETWORK;
                }
            }

            networkMonitor.removeCallback(callback);
        }

        return returnStep;
    }

    @Override
    protected TaskStep doStep(TaskStep currentStep) throws NetworkException, InterruptedTaskException {
        if (NetworkStep.isWaitStep(currentStep)) {
            return waitForNetwork(currentStep);
        }

        try {
            return doNetworkStep(network, currentStep);
        } catch (NetworkChecker.NetworkException ex) {
            // resume this step once a suitable network is available
            fallbackStep = currentStep;

            // Classifies the failure so the wait step shows whether any network exists.
            NetworkMonitor networkMonitor = NetworkMonitor.getInstance();

            if (tryNetwork(networkMonitor)) {
                return NetworkStep.WAIT_FOR_PROPER_NETWORK;
            } else {
                return NetworkStep.WAIT_FOR_ANY_NETWORK;
            }
        }
    }

    protected abstract TaskStep doNetworkStep(NetworkChecker network, TaskStep currentStep)
            throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException;

    public static class NetworkTaskParams extends TaskParams {
        public final NetworkChecker network;

        public NetworkTaskParams(Context context, Account account, Handler handler,
                                 NetworkChecker network) {
            super(context, account, handler);
            this.network = network;
        }
    }
}
