/*
 * Runs a fixed transfer sequence for one file: PERFORM_START, PREPARE and CHECK_IN_CACHED come
 * first. Then comes PERFORM_DONE directly when the file is already in place; otherwise
 * PREPARE_TRANSFER and TRANSFER_FILE come before it. Each step calls one subclass hook with the
 * shared file info, and start, progress and done are reported to a transfer listener on the
 * listener Handler. Progress updates are throttled on the listener thread, which is where progress
 * and the throttle time are written after construction.
 */
package app.transfer4;

import android.os.SystemClock;

import java.util.Objects;

import app.cloud.file.ProgressInfo;
import app.cloud.file.TaskStatus;
import app.cloud.file.TransferTask;
import app.retry.NetworkChecker;
import app.log.Logger;

public abstract class TransferBaseTask<T extends TransferTask>
        extends NetworkTask {
    /**
     * Starts more than 2000 ms in the past so the first update always passes, even when
     * elapsedRealtime is 0: 0 - (-2001) = 2001.
     */
    private long lastProgressTime = -2001;
    private final T fileInfo;
    private TransferListener listener3;
    private ProgressInfo progress;

    public TransferBaseTask(NetworkTaskParams params, T fileInfo, long startOffset) {
        super(params);
        Objects.requireNonNull(fileInfo, "transferFileBaseInfo can not be null. ");
        this.fileInfo = fileInfo;

        // The task is still at WAITING here, so this is always false at construction.
        boolean isWaitingForNetwork = NetworkStep.isWaitStep(getStep());
        progress = new ProgressInfo(startOffset, fileInfo.getSize(), isWaitingForNetwork);
    }

    private boolean checkInCache() {
        Logger.debug("TransferBaseTask", "checkInCache: " + fileInfo.getName());

        return isCached(fileInfo);
    }

    public static final class TransferStep extends TaskStep {
        public static final TransferStep PERFORM_START = new TransferStep("PERFORM_START");
        public static final TransferStep PREPARE = new TransferStep("PREPARE");
        public static final TransferStep CHECK_IN_CACHED = new TransferStep("CHECK_IN_CACHED");

        public static final TransferStep PREPARE_TRANSFER = new TransferStep("PREPARE_TRANSFER");
        public static final TransferStep TRANSFER_FILE = new TransferStep("TRANSFER_FILE");
        public static final TransferStep PERFORM_DONE = new TransferStep("PERFORM_DONE");

        private TransferStep(String name) {
            super(name);
        }
    }

    private void performTransferDone() {
        Logger.debug("TransferBaseTask", "performTransferDone: " + fileInfo.getName());

        onTransferDone(fileInfo);

        postToListener(new Runnable() {
            @Override
            public void run() {
                if (listener3 != null) {
                    listener3.onTransferUpdated(fileInfo);
                }
            }
        });
    }

    private void performTransferStarted() {
        Logger.debug("TransferBaseTask", "performTransferStarted: " + fileInfo.getName());

        postToListener(new Runnable() {
            @Override
            public void run() {
                if (listener3 != null) {
                    listener3.onTransferUpdated(fileInfo);
                }
            }
        });
    }


    private void prepare(NetworkChecker network) throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException {
        Logger.debug("TransferBaseTask", "prepare: " + fileInfo.getName());

        prepareFile(fileInfo, network);
    }

    private void prepareTransfer() {
        Logger.debug("TransferBaseTask", "prepareTransfer: " + fileInfo.getName());

        onPrepareTransfer(fileInfo);
    }

    private void transferFile(NetworkChecker network) throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException {
        Logger.debug("TransferBaseTask", "transferFile: " + fileInfo.getName());

        doTransfer(fileInfo, network);
    }

    /**
     * Throws NullPointerException until the subclass has produced the change; for DownloadTask
     * that happens in CHECK_IN_CACHED.
     */
    public TaskStatus.TaskStatusBuilder requireTotalChange() {
        TaskStatus.TaskStatusBuilder taskStatusBuilder = getTotalChange();
        Objects.requireNonNull(taskStatusBuilder, "totalChange can not be null. ");

        return taskStatusBuilder;
    }

    public ProgressInfo getProgress() {
        return progress;
    }

    public T getFileInfo() {
        return fileInfo;
    }

    protected abstract TaskStatus.TaskStatusBuilder getTotalChange();
    protected abstract boolean isCached(T fileInfo);
    protected abstract void prepareFile(T fileInfo, NetworkChecker network) throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException;
    protected abstract void onPrepareTransfer(T fileInfo);
    protected abstract void onTransferDone(T fileInfo);
    protected abstract void doTransfer(T fileInfo, NetworkChecker networkChecker)
            throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException;

    protected void onProgress(final long position, final long total) {
        postToListener(new Runnable() {
            @Override
            public void run() {
                // Example: an update 1500 ms after the last accepted one is dropped unless
                // position has reached total, so the final update is never throttled away.
                long currentTime = SystemClock.elapsedRealtime();

                // throttle updates to one every two seconds, except the final one
                if (currentTime - lastProgressTime > 2000 || position >= total) {
                    Logger.info("position:" + position + " total:" + total);

                    boolean isWaitingForNetwork = NetworkStep.isWaitStep(getStep());
                    // Replaces the ProgressInfo rather than changing it, and marks whether the
                    // task is in a network wait step at this moment.
                    progress = new ProgressInfo(position, total, isWaitingForNetwork);

                    if (listener3 != null) {
                        listener3.onTransferUpdated(fileInfo);
                    }

                    lastProgressTime = currentTime;
                }
            }
        });
    }

    /**
     * Must be called on the listener thread, where the listener is also read.
     */
    public void setTransferListener(TransferListener listener) {
        checkListenerThread();
        this.listener3 = listener;
    }

    @Override
    protected TaskStep doNetworkStep(NetworkChecker network, TaskStep currentStep) throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException {
        // Steps are matched by identity; null marks the first call, and returning null ends the
        // task. Wait steps never arrive here because NetworkTask handles them itself.
        if (currentStep == null) {
            return TransferStep.PERFORM_START;
        } else if (TransferStep.PERFORM_START == currentStep) {
            performTransferStarted();
            return TransferStep.PREPARE;
        } else if (TransferStep.PREPARE == currentStep) {
            prepare(network);
            return TransferStep.CHECK_IN_CACHED;
        } else if (TransferStep.CHECK_IN_CACHED == currentStep) {
            // A cache hit skips the transfer and goes straight to the done notification.
            return checkInCache() ? TransferStep.PERFORM_DONE : TransferStep.PREPARE_TRANSFER;
        } else if (TransferStep.PREPARE_TRANSFER == currentStep) {
            prepareTransfer();
            return TransferStep.TRANSFER_FILE;
        } else if (TransferStep.TRANSFER_FILE == currentStep) {
            transferFile(network);
            return TransferStep.PERFORM_DONE;
        } else if (TransferStep.PERFORM_DONE == currentStep) {
            performTransferDone();
            return null;
        } else {
            throw new IllegalStateException("should not reach here");
        }
    }

    public interface TransferListener {
        void onTransferUpdated(TransferTask transferTask);
    }
}
