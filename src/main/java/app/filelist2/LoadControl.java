/*
 * Minimal contract for something that can be started and canceled.
 */
package app.filelist2;

public interface LoadControl {
    void cancel();

    void start();
}
