/*
 * Grid decoration for grouped lists in which only PictureGroupItem cells receive insets. Each
 * picture's column is counted from the first item after its nearest preceding GroupHeaderItem, so
 * every group restarts at column 0. The insets use the same edge/middle split as the plain grid,
 * with groupMargin at the edges and picMarginHorizontal between columns. The shared offsets array
 * carries one column's trailing inset to the next.
 */
package app.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;

import java.util.List;

import app.files.GroupHeaderItem;
import app.files.ListGroupItem;
import app.files.PictureGroupItem;
import app.util.DensityUtils;
import app.util.ResourceHelper;

public class GroupedGridDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int groupMargin;
    private int picMarginHorizontal;

    /**
     * Read by adapter position, so it has to hold the same items in the same order as the adapter
     * being decorated.
     */
    private List<ListGroupItem> items;
    private int[] offsets;

    public GroupedGridDecoration(Context context, List<ListGroupItem> items, int spanCount) {
        groupMargin = ResourceHelper.getDimensionPixelSize(context, R.dimen.group_item_margin);
        picMarginHorizontal = ResourceHelper.getDimensionPixelSize(context, R.dimen.pic_margin_horizontal);

        this.items = items;
        this.spanCount = spanCount;
        this.offsets = new int[this.spanCount];
    }

    /**
     * Scans backward from just before endPos; with a header at index 4, endPos 9 returns 5, and a
     * list with no header before endPos returns 0.
     */
    private int findGroupStart(int endPos) {
        for (int i = endPos - 1; i >= 0; --i) {
            if (items.get(i) instanceof GroupHeaderItem) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPos = parent.getChildAdapterPosition(view);
        if (itemPos != RecyclerView.NO_POSITION && items.get(itemPos) instanceof PictureGroupItem) {
            // The position becomes relative to the group start; in the example above, index 9
            // becomes 4, which is column 1 with spanCount 3.
            itemPos -= findGroupStart(itemPos);
            int column = itemPos % spanCount;

            outRect.bottom = picMarginHorizontal / 2;
            outRect.top = picMarginHorizontal / 2;

            // With spanCount 3, groupMargin 12 and picMarginHorizontal 6, this is (24+12)/3 = 12,
            // giving insets 12/0, 6/6 and 0/12 and 6-pixel gaps between columns.
            int columnWidth = (groupMargin * 2 + picMarginHorizontal * (spanCount - 1)) / spanCount;

            boolean rtl = DensityUtils.isLayoutRtl();
            if (column == 0) {
                if (rtl) {
                    outRect.right = groupMargin;
                    outRect.left = columnWidth - outRect.right;
                    offsets[column] = outRect.left;
                } else {
                    outRect.left = groupMargin;
                    outRect.right = columnWidth - outRect.left;
                    offsets[column] = outRect.right;
                }
            } else {
                if (rtl) {
                    // The leading inset completes the gap after the previous column's trailing
                    // inset stored in offsets.
                    outRect.right = picMarginHorizontal - offsets[column - 1];
                    outRect.left = columnWidth - outRect.right;
                    offsets[column] = outRect.left;
                } else {
                    outRect.left = picMarginHorizontal - offsets[column - 1];
                    outRect.right = columnWidth - outRect.left;
                    offsets[column] = outRect.right;
                }
            }
        } else {
            // Headers, non-picture items and views without a position get the base class's zero
            // offsets.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

}
