package overscroll.panel;

/**
 * A sheet a pull down uncovers above the list. Let go when full, it settles open and its action
 * runs; it tells the panel when to close through finish.
 */
public abstract class ContentSheet extends Sheet.SheetLevel {
    /** Set by the panel the sheet is attached to. */
    ContentSheetListener listener;

    protected ContentSheet(int triggerDp, int fullDp) {
        super(triggerDp, fullDp);
    }

    /** The action is over: close. */
    protected void finish() {
        if (listener != null) {
            listener.onFinished(this);
        }
    }

    public interface ContentSheetListener {
        void onFinished(ContentSheet sheet);
    }

    /**
     * Told of the sheet's stages with the pull offset. A negative progress asks the panel for
     * its default threshold for closing on a drag back.
     */
    public interface ContentSheetCallback {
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
