package io.monitor;

/**
 * Told the bytes a monitored stream moves, and the position it goes back to on reset. The
 * forward pair is used instead when the stream was made to report forward progress.
 */
public interface ProgressListener {
    void onProgress(long count);

    void onForwardProgress(long count);

    void onReset(long position);

    void onForwardReset(long position);
}
