package hooks;

/**
 * Process-wide hooks that MiDriveApp installs first thing in onCreate. No hook is needed on the
 * hosts this app runs on, so init installs none.
 */
public class SystemHooks {

    private SystemHooks() {
    }

    public static void init() {
    }
}
