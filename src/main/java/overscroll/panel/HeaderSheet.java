package overscroll.panel;

/**
 * The sheet a pull up uncovers below the list (the panel's target sheet). Let go, it settles open
 * and its action runs; it tells the panel when to close through start or settle.
 */
public abstract class HeaderSheet extends Sheet.SheetLevel {
    /** Set by the panel the sheet is attached to. */
    HeaderSheetListener listener;

    protected HeaderSheet(int triggerDp, int fullDp) {
        super(triggerDp, fullDp);
    }

    /** The action is over and its result shows: close and hide the sheet. */
    protected void start() {
        if (listener != null) {
            listener.onStarted(this);
        }
    }

    /** The action is over at the given offset: close, keeping the sheet shown while it goes. */
    protected void settle(int offset) {
        if (listener != null) {
            listener.onSettled(this, offset);
        }
    }

    public interface HeaderSheetListener {
        void onStarted(HeaderSheet sheet);

        void onSettled(HeaderSheet sheet, int offset);
    }

    /**
     * Told of the sheet's stages with the pull offset. A negative progress asks the panel for
     * its default threshold for closing on a drag back.
     */
    public interface HeaderSheetCallback {
        float progress();

        void stage1(int scrollY);

        void stage2(int scrollY);

        void stage3(int scrollY);

        void stage4(int scrollY);

        void stage5(int scrollY);

        void stage6(int scrollY);

        void stage7(int scrollY);

        void stage8(int scrollY);

        void stage9(int scrollY);
    }
}
