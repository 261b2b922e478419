/*
 * Saves and restores a list's scroll position through a PageState. Saving records the first
 * visible adapter position and the pixel top of the first child, then scrolls the list back to the
 * top. Restoring scrolls to the stored position with that offset, so a save followed by a restore
 * on the same PageState returns the list to where it was. A null PageState is only logged in both
 * directions.
 */
package app.filebrowser;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.filelist.PageState;
import app.util.Preconditions;
import app.log.Logger;
import miuix.recyclerview.widget.RecyclerView;

public class ScrollPositions {
    public static void restoreScrollPosition(RecyclerView recyclerView, PageState pageInfo) {
        Preconditions.checkNotNull(recyclerView, "recyclerView is null");

        if (pageInfo != null) {
            int scrollPosition = pageInfo.getPagePosition();
            int scrollTop = pageInfo.getPageTop();
            // Restore casts without checking and throws ClassCastException unless the manager is a
            // LinearLayoutManager; save checks the type first.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // The offset is the item's top relative to the list's top edge, so an item that was
            // partly scrolled off comes back with the same negative top.
            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollTop);
            Logger.debug("scrollToPosition: " + scrollPosition + ", top = " + scrollTop);
        } else {
            Logger.warn("current PageInfo is null");
        }

    }

    public static void saveScrollPosition(RecyclerView recyclerView, PageState pageInfo) {
        Preconditions.checkNotNull(recyclerView, "recyclerView is null");

        if (pageInfo != null) {
            androidx.recyclerview.widget.RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
                // Child 0 is the first laid-out view and serves as the top reference; an empty
                // list records 0.
                View topView = recyclerView.getChildAt(0);
                int scrollTop = topView == null ? 0 : topView.getTop();
                LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
                int scrollPosition = layoutManager.findFirstVisibleItemPosition();
                pageInfo.setPagePosition(scrollPosition);
                pageInfo.setPageTop(scrollTop);
                Logger.debug("setPagePosition: " + scrollPosition + ", top = " + scrollTop);
                // Resets the list to position 0 after saving, so whatever is shown next starts at
                // the top.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
        } else {
            Logger.warn("current PageInfo is null");
        }

    }
}
