/*
 * Receives transfer progress as completed and total sizes, plus speed updates.
 */
package app.transfer2;

public interface ProgressListener {
    void onProgress(long completeSize,long totalSize);
    void onSpeedUpdate(long speed, long lastInvokeElapsed);
}
