package app.cloud.file;

/**
 * A transfer's bytes done and total, and whether it is waiting for a network.
 */
public class ProgressInfo {
    public final long transferred;
    public final long total;
    public final boolean waitingNetwork;

    public ProgressInfo(long transferred, long total, boolean waitingNetwork) {
        this.transferred = transferred;
        this.total = total;
        this.waitingNetwork = waitingNetwork;
    }
}
