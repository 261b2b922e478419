package io.monitor;

/**
 * Told the number of bytes of each read or write of a monitored stream.
 */
public interface CountListener {
    void onCount(long count);
}
