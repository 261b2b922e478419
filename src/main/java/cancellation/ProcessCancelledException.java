package cancellation;

/**
 * Set as the cause of the IOException a monitored stream throws once its CancelChecker reports
 * the transfer cancelled.
 */
public class ProcessCancelledException extends Exception {
    public ProcessCancelledException() {
        super("process cancelled");
    }
}
