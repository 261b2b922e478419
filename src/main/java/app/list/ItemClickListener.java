package app.list;

import android.view.View;

/**
 * Clicks on list rows, reported with the row's adapter position.
 */
public interface ItemClickListener {
    default void onItemClick(View view, int position) {
    }

    boolean onItemLongClick(View view, int position);

    void onItemDrag(View view, int fromPosition, int toPosition);
}
