package overscroll.panel;

/**
 * A sheet a slow pull down uncovers past the others, shown in the panel's container. Let go when
 * full, its action runs and the panel closes.
 */
public abstract class FooterSheet extends Sheet.SheetLevel {

    protected FooterSheet(int triggerDp, int fullDp) {
        super(triggerDp, fullDp);
    }

    /**
     * Told of the sheet's stages with the pull offset. A negative progress asks the panel for
     * its default threshold for closing on a drag back.
     */
    public interface FooterSheetCallback {
        float progress();

        void stage1(int scrollY);

        void dragStart(int scrollY);

        void belowTrigger(int scrollY);

        void flingStart(int scrollY);

        void expanded(int scrollY);

        void settled(int scrollY);

        void collapsed(int scrollY);

        void hidden(int scrollY);

        void shown(int scrollY);
    }
}
