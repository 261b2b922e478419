package io.monitor;

/**
 * Polled by a transfer between chunks; true stops it.
 */
public interface CancelChecker {
    boolean isCancelled();
}
