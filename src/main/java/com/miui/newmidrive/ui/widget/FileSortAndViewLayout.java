/*
 * Header row that lets the user pick a file sort order from a popup and switch between grid and
 * list display. The constructor pads the row, inflates its layout and wires the toggle, which
 * flips viewTypeIsGrid, swaps the icon and notifies its listener. Sorting stays inactive until
 * setSortOptions supplies the SortType list. It builds the popup from their labels, tracks whether
 * the popup is open and, on a new choice, updates the label and reports the chosen SortType.
 * setSortSelectedItem must come after setSortOptions and moves the selection without notifying the
 * listener.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import java.util.List;


import app.util.Preconditions;

import app.util.ResourceHelper;

public class FileSortAndViewLayout extends LinearLayout {
    private Context context;
    private ImageView viewIcon;
    private View viewContainer;
    /**
     * Starts false; the icon shows the other mode, so grid state shows the list icon and list
     * state the grid icon.
     */
    private boolean viewTypeIsGrid;
    private TextView sortDescView;
    private View sortContainer;
    private OnViewTypeChangeListener viewTypeChangeListener;
    private OnSortChangeListener sortChangeListener;
    /**
     * Index into sortList of the current choice; it starts at 0, so setSortOptions labels the row
     * with the first option until setSortSelectedItem changes it.
     */
    private int sortIndex;
    private miuix.popupwidget.widget.e_2 sortPopup;
    /**
     * Set and cleared only by the popup callbacks registered in setSortOptions.
     */
    private boolean sortPopupShowing;
    private List<SortType> sortList;

    public interface OnViewTypeChangeListener {
        void onViewTypeChanged(boolean isGrid);
    }

    public interface OnSortChangeListener {
        void onSortChanged(SortType sortOrder);
    }

    /**
     * Each value pairs a label string resource with a key equal to its constant name.
     */
    public enum SortType {
        FILE_SORT_MODIFY_TIME(R.string.file_sort_modify_time, "FILE_SORT_MODIFY_TIME"),
        FILE_SORT_NAME(R.string.file_sort_name, "FILE_SORT_NAME"),
        FILE_SORT_SIZE(R.string.file_sort_size, "FILE_SORT_SIZE"),
        FILE_SORT_UPLOAD_TIME(R.string.file_sort_create_time, "FILE_SORT_UPLOAD_TIME");

        private int stringResId;
        private String key;

        SortType(int stringResId, String key) {
            this.stringResId = stringResId;
            this.key = key;
        }

        public int getStringResId() {
            return stringResId;
        }

        public String getKey() {
            return key;
        }

        /**
         * Maps a UI choice to the app.transfer4 order: modify time and name map directly, size
         * maps to SIZE_DESC and upload time to LOCAL_TIME; a null argument returns null.
         */
        public static app.transfer4.SortType toSortOrder(SortType sortType) {
            if (sortType == FILE_SORT_MODIFY_TIME) {
                return app.transfer4.SortType.MODIFY_TIME;
            }
            if (sortType == FILE_SORT_NAME) {
                return app.transfer4.SortType.NAME;
            }
            if (sortType == FILE_SORT_SIZE) {
                return app.transfer4.SortType.SIZE_DESC;
            }
            if (sortType == FILE_SORT_UPLOAD_TIME) {
                return app.transfer4.SortType.LOCAL_TIME;
            }
            return null;
        }
    }

    public FileSortAndViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initLayout();
    }

    /**
     * Labels are resolved in list order, so index i names the same option in the popup and in
     * sortList.
     */
    private String[] getSortDescriptions() {
        String[] description = new String[sortList.size()];
        for (int i = 0; i < description.length; i++) {
            description[i] = getContext().getString(sortList.get(i).getStringResId());
        }
        return description;
    }

    private void initViewToggle() {
        viewContainer = findViewById(R.id.view_container);
        viewIcon = (ImageView) findViewById(R.id.iv_view);
        viewIcon.setImageResource(viewTypeIsGrid ? R.drawable.ic_view_list : R.drawable.ic_view_grid);
        viewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the icon and listener see it, so the listener receives the
                // new mode.
                viewTypeIsGrid = !viewTypeIsGrid;
                viewIcon.setImageResource(viewTypeIsGrid ? R.drawable.ic_view_list : R.drawable.ic_view_grid);

                if (viewTypeChangeListener != null) {
                    viewTypeChangeListener.onViewTypeChanged(viewTypeIsGrid);
                }
            }
        });
    }

    private void initSortViews() {
        sortContainer = findViewById(R.id.sort_container);
        sortDescView = (TextView) findViewById(R.id.sort_desc);
    }

    private void initLayout() {
        // Padding is set before the layout is inflated; bottom padding is zero.
        setPadding(ResourceHelper.getDimensionPixelSize(context, R.dimen.file_sort_container_padding_start), ResourceHelper.getDimensionPixelSize(context, R.dimen.file_sort_container_padding_top), ResourceHelper.getDimensionPixelSize(context, R.dimen.file_sort_container_padding_end), 0);
        View.inflate(context, R.layout.file_sort_and_view_layout, this);
        initSortViews();
        initViewToggle();
    }

    public void dismissSortMenu() {
        // Does nothing until setSortOptions has created the popup.
        if (sortPopup != null) {
            sortPopup.g();
        }
    }

    /**
     * Each call replaces the popup and the sort row's click handler; the current sortIndex is kept
     * and used to label the row.
     */
    public void setSortOptions(List<SortType> sortType) {
        Preconditions.checkNotNull(sortType, "sortDesc is null");
        sortList = sortType;
        // Held final so the click callback labels the row from the same array the popup was given.
        final String[] description = getSortDescriptions();
        sortPopup = new miuix.popupwidget.widget.e_2(context);
        sortPopup.k(sortContainer);
        sortPopup.l(description);
        sortPopup.m(new miuix.popupwidget.widget.e_2.e_3() {
            @Override
            public void a() {
                // Marks the popup as open for isSortMenuShowing; onDismiss below clears it.
                sortPopupShowing = true;
            }

            @Override
            public void b(miuix.popupwidget.widget.e_2 popup, int clickIndex) {
                // Picking the option already selected does nothing, so the listener hears only
                // real changes made from the popup.
                if (clickIndex != sortIndex) {
                    sortIndex = clickIndex;
                    sortDescView.setText(description[clickIndex]);
                    if (sortChangeListener != null) {
                        sortChangeListener.onSortChanged((sortList.get(clickIndex)));
                    }
                }
            }

            @Override
            public void onDismiss() {
                sortPopupShowing = false;
            }
        });
        // Labels the row from the current sortIndex, which on a fresh view is the first option.
        sortDescView.setText(description[sortIndex]);
        sortContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.o();
            }
        });
    }

    public boolean isSortMenuShowing() {
        return sortPopupShowing;
    }

    public void setOnSortChangeListener(OnSortChangeListener listener) {
        this.sortChangeListener = listener;
    }

    public void setOnViewTypeChangeListener(OnViewTypeChangeListener listener) {
        this.viewTypeChangeListener = listener;
    }

    public void setSortSelectedItem(SortType sortOrder) {
        Preconditions.checkNotNull(sortOrder, "sortDesc is null");
        // sortList is set only in setSortOptions, so that method must have run first.
        Preconditions.checkNotNull(sortList, "please make sure initSortMenu function is called");
        // indexOf compares enum values; a value missing from the list gives -1, which the guard
        // below ignores, leaving the selection unchanged.
        int sortIndex = this.sortList.indexOf(sortOrder);

        if (sortPopup != null && sortIndex >= 0) {
            // No sort-change listener is called on this path, unlike a pick from the popup.
            sortPopup.n(sortIndex);
            sortDescView.setText((CharSequence) sortPopup.h().get(sortIndex));
            this.sortIndex = sortIndex;
        }
    }

    public void setViewFunctionEnable(boolean enable) {
        // GONE hides the toggle; viewTypeIsGrid and its listener are left as they were.
        viewContainer.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the mode and icon without notifying the view-type listener, unlike a tap on the toggle.
     */
    public void setViewTypeIsGrid(boolean viewTypeIsGrid) {
        this.viewTypeIsGrid = viewTypeIsGrid;
        viewIcon.setImageResource(this.viewTypeIsGrid ? R.drawable.ic_view_list : R.drawable.ic_view_grid);
    }
}
