package app.session3;

/**
 * Set on the params while their session runs, by the manager that stores them.
 */
public interface SessionStoreListener {
}
