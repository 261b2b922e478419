/*
 * Grid decoration that uses the same edge/middle column split as the plain grid but halves the
 * vertical inset. It falls back to the layout position when a view has no adapter position. Column
 * insets are chained through the offsets array, with each column's leading inset completing
 * marginMiddle after the previous column's trailing inset.
 */
package app.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;

import app.util.DensityUtils;
import app.util.ResourceHelper;

/**
 * tight grid layout, spacing between items is equal
 */
public class TightGridDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int marginSide;
    private int marginMiddle;
    /**
     * Trailing inset per column, read by the next column, so entry k-1 must have been filled by an
     * earlier call.
     */
    private int[] offsets;

    public TightGridDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        this.marginSide = ResourceHelper.getDimensionPixelSize(context, R.dimen.file_grid_item_margin_side);
        this.marginMiddle = ResourceHelper.getDimensionPixelSize(context, R.dimen.file_grid_item_margin_middle);
        offsets = new int[this.spanCount];
    }

    private void computeOffsets(int itemPos, Rect outRect) {
        // A quarter of marginMiddle above and below each item gives a vertical gap of marginMiddle
        // / 2 between rows.
        outRect.bottom = marginMiddle / 4;
        outRect.top = marginMiddle / 4;

        int column = itemPos % spanCount;
        // With spanCount 4, marginSide 12 and marginMiddle 8 this is (24+24)/4 = 12, giving insets
        // 12/0, 8/4, 4/8 and 0/12, so every inner gap is 8; integer division truncates when the
        // sum does not divide evenly.
        int requiredWidth = (marginMiddle * (spanCount - 1) + marginSide * 2) / spanCount;

        boolean rtl = DensityUtils.isLayoutRtl();
        if (column == 0) {
            if (rtl) {
                outRect.right = marginSide;
                outRect.left = requiredWidth - outRect.right;
                offsets[column] = outRect.left;
            } else {
                outRect.left = marginSide;
                outRect.right = requiredWidth - outRect.left;
                offsets[column] = outRect.right;
            }
        } else {
            if (rtl) {
                // The leading inset is marginMiddle minus the previous column's trailing inset,
                // and the trailing inset takes the rest of requiredWidth.
                outRect.right = marginMiddle - offsets[column - 1];
                outRect.left = requiredWidth - outRect.right;
                offsets[column] = outRect.left;
            } else {
                outRect.left = marginMiddle - offsets[column - 1];
                outRect.right = requiredWidth - outRect.left;
                offsets[column] = outRect.right;
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int itemPos = parent.getChildAdapterPosition(view);
        if (itemPos == RecyclerView.NO_POSITION) {
            // Views with no adapter position, such as one being removed, still get insets from
            // their layout position; only a view with neither keeps the zero offsets.
            itemPos = parent.getChildLayoutPosition(view);
            if (itemPos == RecyclerView.NO_POSITION) {
                return;
            }
        }
        computeOffsets(itemPos, outRect);
    }

}
