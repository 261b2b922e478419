/*
 * Returns false for every long click and ignores all drag callbacks.
 */
package app.ui2;

import android.view.View;

import app.list.ItemClickListener;

public class EmptyViewListener implements ItemClickListener {
    @Override
    public boolean onItemLongClick(View view, int position) {
        return false;
    }

    @Override
    public void onItemDrag(View view, int fromPosition, int toPosition) {
    }
}
