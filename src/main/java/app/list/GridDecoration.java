/*
 * Item decoration for a uniform grid that splits horizontal margins so every cell gets the same
 * total inset. The outer columns keep marginSide at the screen edge and every inter-column gap
 * equals marginMiddle. Each column's inset is derived from the previous column's trailing inset,
 * which is kept in the offsets array shared across calls, with mirrored sides for right-to-left
 * layouts.
 */
package app.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;

import app.util.DensityUtils;
import app.util.ResourceHelper;

public class GridDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int marginSide;
    private int marginMiddle;

    /**
     * Trailing inset of each column; column k reads entry k-1, so it relies on a column to its
     * leading side having been measured earlier, otherwise that entry is 0.
     */
    private int[] offsets;

    public GridDecoration(Context context, int spanCount) {
        marginSide = ResourceHelper.getDimensionPixelSize(context, R.dimen.file_grid_item_margin_side);
        marginMiddle = ResourceHelper.getDimensionPixelSize(context, R.dimen.file_grid_item_margin_middle);
        this.spanCount = spanCount;
        this.offsets = new int[this.spanCount];
    }

    private void computeOffsets(int itemPos, Rect outRect) {
        int column = itemPos % spanCount;

        // Half the middle margin above and below each item adds up to a full marginMiddle between
        // rows.
        outRect.bottom = marginMiddle / 2;
        outRect.top = marginMiddle / 2;

        // Each cell's left plus right inset; with spanCount 3, marginSide 16 and marginMiddle 8
        // this is (32+16)/3 = 16, giving insets of 16/0, 8/8 and 0/16, so both inner gaps are 0+8
        // = 8.
        int columnWidth = (marginSide * 2 + marginMiddle * (spanCount - 1)) / spanCount;

        boolean rtl = DensityUtils.isLayoutRtl();
        if (column == 0) {
            if (rtl) {
                outRect.right = marginSide;
                outRect.left = columnWidth - outRect.right;
                offsets[column] = outRect.left;
            } else {
                outRect.left = marginSide;
                outRect.right = columnWidth - outRect.left;
                offsets[column] = outRect.right;
            }
        } else {
            if (rtl) {
                // The leading inset completes the gap to marginMiddle after the previous column's
                // trailing inset; the trailing inset then takes the remainder of columnWidth.
                outRect.right = marginMiddle - offsets[column - 1];
                outRect.left = columnWidth - outRect.right;
                offsets[column] = outRect.left;
            } else {
                outRect.left = marginMiddle - offsets[column - 1];
                outRect.right = columnWidth - outRect.left;
                offsets[column] = outRect.right;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPos = parent.getChildAdapterPosition(view);
        // A view without an adapter position, such as one being removed, keeps the zero offsets
        // from the base class.
        if (itemPos == RecyclerView.NO_POSITION) {
            return;
        }
        computeOffsets(itemPos, outRect);
    }

}
