package app.list;

import androidx.recyclerview.widget.GridLayoutManager;

import app.files.DividerItem;
import app.files.GroupHeaderItem;
import app.preview.RenameOperation;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private RenameOperation adapter;
    private int spanSize;

    public GridSpanSizeLookup(RenameOperation adapter, int spanSize) {
        this.adapter = adapter;
        this.spanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        // Headers and dividers take spanSize cells and every other item takes exactly one, which
        // the group column counting relies on.
        if (adapter.getItem(position) instanceof GroupHeaderItem
                || adapter.getItem(position) instanceof DividerItem) {
            return this.spanSize;
        } else {
            return 1;
        }
    }

}
