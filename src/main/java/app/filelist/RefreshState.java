/*
 * Load lifecycle for a list. isLoading is true only for the three START_ states that lack _DONE.
 * getDoneState maps each of those three to its _DONE partner and sends every other state, the done
 * ones included, to IDLE.
 */
package app.filelist;

public enum RefreshState {
    IDLE,
    START_REFRESH,
    START_REFRESH_DONE,
    START_LOAD_MORE,
    START_LOAD_MORE_DONE,
    START_WHOLE_PAGE_REFRESH,
    START_WHOLE_PAGE_REFRESH_DONE;

    public boolean isLoading() {
        return this == START_REFRESH || this == START_LOAD_MORE || this == START_WHOLE_PAGE_REFRESH;
    }

    public RefreshState getDoneState() {
        switch (this) {
            case START_REFRESH:
                return START_REFRESH_DONE;
            case START_LOAD_MORE:
                return START_LOAD_MORE_DONE;
            case START_WHOLE_PAGE_REFRESH:
                return START_WHOLE_PAGE_REFRESH_DONE;
            default:
                return IDLE;
        }
    }
}
