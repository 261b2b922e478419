/*
 * Immutable sync status: a SyncState, a SyncDetail pairing an enabled flag with a message, and a
 * count.
 */
package app.cloud.file;

public class SyncStatus {
    public final SyncState state;
    public final SyncDetail detail;
    public final int count;

    public SyncStatus(SyncState state, SyncDetail detail, int count) {
        this.state = state;
        this.detail = detail;
        this.count = count;
    }

    public static class SyncDetail {
        public final boolean enabled;
        public final String message;

        public SyncDetail(boolean enabled, String message) {
            this.enabled = enabled;
            this.message = message;
        }
    }

    public enum SyncState {
        /**
         * Each constant's value repeats its name, for example NOT_READY holds "NOT_READY"; value
         * is public and not final, so it can be reassigned.
         */
        ON("ON"), OFF("OFF"), NOT_READY("NOT_READY"), READY("READY");

        public String value;

        SyncState(String value) {
            this.value = value;
        }
    }
}
