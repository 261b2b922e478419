/*
 * Process-wide singleton, held in a holder class, that forwards download reports to a
 * LegacyStatCallback.
 */
package app.stat;

@Deprecated
public class LegacyStatManager {

    private boolean initialized = false;
    private boolean enabled = false;
    private LegacyStatCallback legacyListener;

    private LegacyStatManager() {
    }

    public static LegacyStatManager getInstance() {
        return SingletonHolder.get();
    }

    public void reportDownloadStat(String url, long requestStartTime, long timeCost,
                                   int resultType, String exceptionClassName) {
        // A report is dropped unless initialized and enabled are both true and a listener is set.
        if (!initialized || !enabled) {
            return;
        }
        // Reads the listener into a local once so the null check and the call use the same
        // reference.
        final LegacyStatCallback listener = this.legacyListener;
        if (listener != null) {
            listener.onDownloadStat(url, requestStartTime, timeCost, resultType, exceptionClassName);
        }

    }


    private static class SingletonHolder {
        private static final LegacyStatManager INSTANCE = new LegacyStatManager();

        static LegacyStatManager get() {
            return SingletonHolder.INSTANCE;
        }
    }
}
