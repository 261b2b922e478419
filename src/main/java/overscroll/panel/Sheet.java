package overscroll.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import res.Layouts;

/**
 * The sheets a pull uncovers. Pulled down: the content and footer sheets, ordered by the offset
 * that triggers them (the farthest one passed is active). Pulled up: the one header sheet, the
 * target.
 */
public abstract class Sheet {
    private final float density;
    private final List<SheetLevel> sheets = new ArrayList<>();
    private SheetLevel targetSheet;

    public Sheet(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** Whether a pull is going on; no sheet is detached meanwhile. */
    public abstract boolean isSheetActive();

    public void attachSheet(SheetLevel sheetLevel) {
        sheetLevel.triggerOffset = Math.round(sheetLevel.triggerDp * density);
        sheetLevel.fullOffset = Math.round(sheetLevel.fullDp * density);
        if (sheetLevel instanceof HeaderSheet) {
            targetSheet = sheetLevel;
        } else if (!sheets.contains(sheetLevel)) {
            sheets.add(sheetLevel);
            Collections.sort(sheets, new Comparator<SheetLevel>() {
                @Override
                public int compare(SheetLevel a, SheetLevel b) {
                    return Integer.compare(a.triggerOffset, b.triggerOffset);
                }
            });
        }
    }

    /** Returns false, and keeps the sheet, while a pull is going on or when it is not attached. */
    public boolean detachSheet(SheetLevel sheetLevel) {
        if (isSheetActive() || !contains(sheetLevel)) {
            return false;
        }
        if (sheetLevel == targetSheet) {
            targetSheet = null;
        } else {
            sheets.remove(sheetLevel);
        }
        return true;
    }

    public boolean contains(SheetLevel sheetLevel) {
        return sheetLevel != null && (sheetLevel == targetSheet || sheets.contains(sheetLevel));
    }

    protected List<SheetLevel> getSheets() {
        return sheets;
    }

    protected SheetLevel getTargetSheet() {
        return targetSheet;
    }

    /**
     * A sheet: triggered once the pull passes triggerOffset, full at fullOffset (pixels, set on
     * attach from the dp values it is built with). The panel drives it through onTrigger, onFull,
     * onRelease (let go before full), onLeave (another sheet took over), onSettle (let go when
     * full: its action runs) and onReset (the pull is over); subclasses hear these as onStart,
     * onActivated, onCanceled, onTriggered and onFinished.
     */
    public abstract static class SheetLevel {
        private final int triggerDp;
        private final int fullDp;
        protected int triggerOffset;
        protected int fullOffset;

        protected SheetLevel(int triggerDp, int fullDp) {
            this.triggerDp = triggerDp;
            this.fullDp = fullDp;
        }

        protected abstract View createView(LayoutInflater inflater, ViewGroup root);

        protected abstract void onStart();

        protected abstract void onActivated();

        protected abstract void onCanceled();

        protected abstract void onFinished();

        protected abstract void onTriggered();

        void onTrigger() {
            onStart();
        }

        void onFull() {
            onActivated();
        }

        void onRelease() {
            onCanceled();
        }

        void onLeave() {
            onCanceled();
        }

        void onSettle() {
            onTriggered();
        }

        void onReset() {
            onFinished();
        }
    }

    /** The label view of a pull, showing the first of its labels. */
    private static TextView createLabel(LayoutInflater inflater, ViewGroup root, int[] labels) {
        TextView label = (TextView) inflater.inflate(Layouts.layout_content, root, false);
        label.setText(labels[0]);
        return label;
    }

    private static void setLabel(TextView label, int[] labels, int index) {
        if (label != null) {
            label.setText(labels[index]);
        }
    }

    /**
     * Pull further down, past the header: released when full, it triggers (the indicator of the
     * private space).
     */
    public abstract static class IndicatorView extends FooterSheet {
        public IndicatorView() {
            super(110, 140);
        }
    }

    /**
     * Pull down to refresh. Labels: pull, release, refreshing, refreshed. Released when full it
     * stays open while its action runs, until collapse.
     */
    public abstract static class HeaderView extends ContentSheet {
        private final int[] labels;
        private TextView label;

        /** orientation: 0 for a vertical list, the one kind there is. */
        public HeaderView(int orientation, int[] labels) {
            super(40, 64);
            this.labels = labels;
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup root) {
            label = createLabel(inflater, root, labels);
            return label;
        }

        @Override
        void onTrigger() {
            setLabel(label, labels, 0);
            super.onTrigger();
        }

        @Override
        void onFull() {
            setLabel(label, labels, 1);
            super.onFull();
        }

        @Override
        void onLeave() {
            setLabel(label, labels, 0);
            super.onLeave();
        }

        @Override
        void onSettle() {
            setLabel(label, labels, 2);
            super.onSettle();
        }

        @Override
        void onReset() {
            setLabel(label, labels, 0);
            super.onReset();
        }

        /** Ends the action: shows the last label and closes. */
        public void collapse() {
            setLabel(label, labels, 3);
            finish();
        }
    }

    /**
     * Pull up at the end to load more. Labels: loading, failed, no more data, none. Released, it
     * stays open while its action runs, until show (loaded) or hide (nothing more to load).
     */
    public abstract static class FooterView extends HeaderSheet {
        private final int[] labels;
        private TextView label;

        /** orientation: 0 for a vertical list, the one kind there is. */
        public FooterView(int orientation, int[] labels) {
            super(24, 48);
            this.labels = labels;
        }

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup root) {
            label = createLabel(inflater, root, labels);
            return label;
        }

        @Override
        void onTrigger() {
            setLabel(label, labels, 0);
            super.onTrigger();
        }

        /** The load is done: closes at once, the new rows take the place. */
        public void show() {
            start();
        }

        /** Nothing more to load: closes with the no-more-data label. */
        public void hide() {
            setLabel(label, labels, 2);
            settle(0);
        }
    }
}
