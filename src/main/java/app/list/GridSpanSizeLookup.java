/*
 * Span lookup for a GridLayoutManager that stretches group headers and dividers across the
 * configured span while every other item takes one cell.
 */
package app.list;

import androidx.recyclerview.widget.GridLayoutManager;

import app.files.DividerItem;
import app.files.GroupHeaderItem;
import app.preview.BaseAdapter2;

public class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private BaseAdapter2<?> adapter;
    private int spanSize;

    public GridSpanSizeLookup(BaseAdapter2<?> adapter, int spanSize) {
        this.adapter = adapter;
        this.spanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        // The item is fetched twice, once per type test; any other type, null included, gets a
        // single span.
        if (adapter.getItem(position) instanceof GroupHeaderItem
                || adapter.getItem(position) instanceof DividerItem) {
            return this.spanSize;
        } else {
            return 1;
        }
    }

}
