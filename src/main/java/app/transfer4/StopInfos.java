/*
 * Returns the exception wrapped by a stop's TaskException, or null when it ended without error.
 */
package app.transfer4;

public class StopInfos {
    public static Throwable getStopCause(BaseTask.StopInfo stopInfo) {
        if (stopInfo == null) {
            throw new IllegalArgumentException("stopInfo == null");
        }

        return (stopInfo.error != null ? stopInfo.error.getCause() : null);
    }
}
