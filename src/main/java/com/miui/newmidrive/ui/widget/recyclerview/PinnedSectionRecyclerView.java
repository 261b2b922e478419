/*
 * Keeps a copy of the header of the section at the top of the list inside a separate parent view
 * while the list scrolls. Each scroll runs updatePinnedView, which walks back from the first
 * visible row to its header and pins or unpins it, then translatePinnedView, which slides the copy
 * up as the next header reaches it. Data changes reach refreshPinnedView through the registered
 * observer and rebind the copy on a later pass. The copy comes from its own view holder, created
 * through the adapter by ViewHolderCache, so it is a view outside the list's own rows.
 */
package com.miui.newmidrive.ui.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miui.newmidrive.R;

import app.files.GroupHeaderItem;
import app.files.ListGroupItem;
import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;

import app.log.Logger;

/**
 * Shows a separate copy of the current group header inside pinnedParent while scrolling. Needs a
 * BaseAdapter2, a LinearLayoutManager and setPinnedParent before anything is pinned.
 */
public class PinnedSectionRecyclerView extends RefreshLoadRecyclerView {
    /**
     * Same object as the adapter, kept with its BaseAdapter2 type so items can be read by
     * position; set only in setAdapter.
     */
    private BaseAdapter2 baseAdapter;

    private ViewGroup pinnedParent;
    private View pinnedView;
    /**
     * Holder whose itemView is currently in pinnedParent, or null when nothing is pinned.
     */
    private ViewHolder pinnedViewHolder;

    private boolean enablePinned = false;

    private PinnedSectionRecyclerView.ViewHolderCache viewHolderCache = new PinnedSectionRecyclerView.ViewHolderCache();

    /**
     * Adapter position of the pinned header, NO_POSITION when none is pinned.
     */
    private int pinnedPosition = RecyclerView.NO_POSITION;

    private DataObserver dataObserver = new DataObserver();

    public PinnedSectionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only full changes and range changes are handled; inserts, removals and moves do not refresh
     * the copy through this observer.
     */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            refreshPinnedView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            refreshPinnedView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            refreshPinnedView();
        }
    }

    /**
     * Holds one holder for one position: the same position reuses it, while any other position
     * creates a fresh holder through onCreateViewHolder and drops the old one.
     */
    private class ViewHolderCache {
        private int position;
        private ViewHolder viewHolder;

        public ViewHolder getViewHolder(int position) {
            if (this.position != position || viewHolder == null) {
                this.position = position;
                viewHolder = getAdapter().onCreateViewHolder(PinnedSectionRecyclerView.this, getAdapter().getItemViewType(position));
            }
            return viewHolder;
        }
    }

    private void pinSection(int position) {
        final ViewHolder viewHolder = viewHolderCache.getViewHolder(position);
        // The same cached holder means the same header is still pinned, so only its data is
        // rebound and its view stays in pinnedParent.
        if (pinnedViewHolder == viewHolder) {
            getAdapter().bindViewHolder(viewHolder, position);
            return;
        } else {
            unpinSection();
        }

        // The previous copy was removed just before, so pinnedParent holds at most one pinned view
        // from this class.
        getAdapter().bindViewHolder(viewHolder, position);
        this.pinnedViewHolder = viewHolder;
        this.pinnedPosition = position;

        this.pinnedView = pinnedViewHolder.itemView;
        pinnedView.setVisibility(View.VISIBLE);
        pinnedView.setBackgroundColor(getResources().getColor(R.color.day_white_night_black));

        pinnedParent.addView(pinnedView);
    }

    /**
     * State is cleared only while the view is attached to a parent; a detached pinned view leaves
     * the fields as they were.
     */
    private void unpinSection() {
        if (pinnedView != null && pinnedView.getParent() != null) {
            ((ViewGroup) pinnedView.getParent()).removeView(pinnedView);
            this.pinnedView = null;
            this.pinnedViewHolder = null;
            this.pinnedPosition = NO_POSITION;
        }
    }

    // Walks back to the nearest group header at or before the given position
    private int findSectionPosition(int position) {
        // Every item up to position is cast to ListGroupItem; with no header at or before position
        // the result is 0.
        for (int i = position; i >= 0; i--) {
            ListGroupItem item = (ListGroupItem) baseAdapter.getItem(i);
            if (item instanceof GroupHeaderItem) {
                return i;
            }
        }
        return 0;
    }

    /**
     * When disabled, the copy is dropped at once. Otherwise the work is posted, so it runs after
     * the current change notification returns: it rebinds the pinned position, then recomputes
     * which header to pin.
     */
    private void refreshPinnedView() {
        if (!enablePinned) {
            unpinSection();
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                refreshPinnedItem(pinnedPosition, true);
                updatePinnedView();
            }
        });
    }

    private void translatePinnedView() {

        View nextPinnedView = getNextPinnedView();

        if (nextPinnedView != null && pinnedView != null) {
            float nextY = nextPinnedView.getY();
            float pinnedHeight = pinnedView.getHeight();
            // Example: a copy 60 px tall with the next header at y 40 gets translation 40 - 60 =
            // -20, moving up 20 px as if pushed; with that header at y 60 or lower the copy
            // returns to 0.
            if (nextY < pinnedHeight) {
                pinnedView.setTranslationY(nextY - pinnedHeight);
            } else {
                pinnedView.setTranslationY(0);
            }
        } else if (pinnedView != null) {
            pinnedView.setTranslationY(0);
        }
    }

    /**
     * Scans attached children in layout order and returns the first header after the pinned
     * position, or null when none is attached.
     */
    private View getNextPinnedView() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            int position = getChildAdapterPosition(v);
            if (position > pinnedPosition && baseAdapter.getItem(position) instanceof GroupHeaderItem) {
                return v;
            }
        }

        return null;
    }

    private void updatePinnedView() {
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            unpinSection();
            return;
        }
        if (getAdapter() == null || getAdapter().getItemCount() == 0) {
            unpinSection();
            return;
        }

        final int firstVisiblePosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        ViewHolder firstVisibleViewHolder = findViewHolderForAdapterPosition(firstVisiblePosition);

        // A first visible position without a bound holder leaves the pinned state unchanged, only
        // logging a warning.
        if (firstVisibleViewHolder == null) {
            Logger.warn("PinnedSectionRecyclerView", "updateNewPinnedViewInfo: firstVisibleView is null. " + "firstVisiblePosition = " + firstVisiblePosition);
            return;
        }
        int sectionPosition = findSectionPosition(firstVisiblePosition);

        // Pins when the first visible row is itself a header already partly above the top (y < 0),
        // or lies inside a section whose header has scrolled out. Example: header at 3 and first
        // visible 5 pins 3; first visible 3 at y 0 unpins, as the real header is fully in view.
        if ((sectionPosition == firstVisiblePosition && firstVisibleViewHolder.itemView.getY() < 0) || firstVisiblePosition > sectionPosition) {
            pinSection(sectionPosition);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    unpinSection();
                }
            });
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        // While pinning is disabled, every scroll removes any leftover copy.
        if (!enablePinned) {
            unpinSection();
            return;
        }

        updatePinnedView();
        translatePinnedView();
    }

    /**
     * Does nothing unless a copy is pinned. Rebinds only when forced or when position is the
     * pinned one, only for a position inside the adapter's range, and only through
     * BindableViewHolder, which binds from baseAdapter directly.
     */
    public void refreshPinnedItem(int position, boolean forceRefresh) {
        if (!enablePinned || getAdapter() == null) {
            return;
        }
        if (pinnedViewHolder == null || pinnedView == null) {
            return;
        }

        if (forceRefresh || position == pinnedPosition) {
            if (position >= 0 && position < baseAdapter.getItemCount() && pinnedViewHolder instanceof BindableViewHolder) {
                ((BindableViewHolder) pinnedViewHolder).bind(baseAdapter, position);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // A null adapter also fails this instanceof check and throws.
        if (!(adapter instanceof BaseAdapter2)) {
            throw new IllegalArgumentException("adapter must instance of BaseAdapter2");
        }

        baseAdapter = (BaseAdapter2) adapter;

        // getAdapter still returns the old adapter here, so the observer moves from it to the new
        // one before super.setAdapter swaps them.
        if (getAdapter() != null) {
            getAdapter().unregisterAdapterDataObserver(dataObserver);
        }

        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        // Replacing the adapter drops the copy, whose holder came from the old adapter.
        if (getAdapter() != adapter) {
            unpinSection();
        }

        super.setAdapter(adapter);
    }


    /**
     * Only stores the flag; it takes effect at the next scroll or data change.
     */
    public void setEnablePanned(boolean enablePinned) {
        this.enablePinned = enablePinned;
    }

    /**
     * Pinned copies are added to this parent with addView and removed from it on unpin.
     */
    public void setPinnedParent(ViewGroup pinnedParent) {
        this.pinnedParent = pinnedParent;
    }
}
