/*
 * Builds a vertical navigation bar of one or more rows of BottomNavigationItem views from an
 * ItemOptions made with ItemOptionsBuilder. setItems validates the options, then for each row adds
 * an optional divider, an optional spacer and a horizontal row filled with items, all appended to
 * the shared items list in creation order. Each item's position in that list is its tag, so a
 * click maps back to an index, highlights that item through setCheckedIndex and passes the index
 * to the listener. After building, a posted task equalizes text height when any label wraps, and
 * the first item starts selected.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.miui.newmidrive.R;

import app.util.DensityUtils;
import app.util.Preconditions;

import java.util.ArrayList;

/**
 * 导航栏
 */

public class NavigationLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Every item created by addItemsToRow, in row-major order; its indices are the positions used
     * by tags, setCheckedIndex, setItemBadge and the listener.
     */
    private ArrayList<BottomNavigationItem> items = new ArrayList<>();
    private OnNavigationItemListener listener;
    /**
     * Kept from construction by init in both constructors, and used to create child views and read
     * dimension resources.
     */
    private Context context;

    public NavigationLayout(Context context) {
        super(context);
        init(context);
    }

    public NavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Fills one row with items. A single row holds every item; otherwise each row holds
     * eachRowSize items, the last row included. With 5 items and 3 per row, two rows give 6 items,
     * and setItems configures only the first 5.
     */
    private void addItemsToRow(LinearLayout row, ItemOptions options) {
        int size = options.singleRow ? options.allItemSize : options.eachRowSize;
        int itemWidth = 0;
        // itemWidth stays 0 when no width resource is given, which selects equal weights below.
        if (options.itemWidth != null) {
            itemWidth = (int) context.getResources().getDimension(options.itemWidth);
        }
        // Falls back to weights when fixed widths would not fit the screen: 4 items of 300 px on a
        // 1080 px screen need 1200 px, so itemWidth becomes 0.
        if (DensityUtils.getScreenWidth(getContext()) - itemWidth * size < 0) {
            itemWidth = 0;
        }
        for (int i = 0; i < size; i++) {
            BottomNavigationItem item = new BottomNavigationItem(context);
            items.add(item);
            row.addView(item);
            // Params are read after addView, so they are the LinearLayout.LayoutParams the row
            // generated, which the cast relies on.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) item.getLayoutParams();
            params.height = (int) context.getResources().getDimension(options.itemHeight);
            // Width 0 with weight 1 splits the row width equally among its items.
            if (itemWidth == 0) {
                params.width = 0;
                params.weight = 1;
            } else {
                params.width = itemWidth;
            }
            // The top margin is applied to every item, which spaces each row from what is above
            // it.
            if (options.rowMarginTop != null) {
                params.setMargins(0, (int) context.getResources().getDimension(options.rowMarginTop), 0, 0);
            }
            item.setLayoutParams(params);
        }
    }

    /**
     * Adds a full-width line directly to this vertical layout. setItems calls it before every row,
     * including the first, so the bar starts with a line when showDivider is true, the builder
     * default.
     */
    private void addRowDivider(ItemOptions options) {
        if (options.showDivider) {
            View divider = new View(context);
            addView(divider);
            divider.setBackgroundColor(context.getResources().getColor(R.color.day_black_night_white_10));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) divider.getLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = (int) context.getResources().getDimension(R.dimen.default_navigation_divider_height);
            divider.setLayoutParams(params);
        }
    }

    /**
     * Appends one horizontal, centred row that wraps its height. For every row after the first, a
     * spacer of rowDividerHeight goes in front when that resource is set, so the children run
     * divider, spacer, row for each row.
     */
    private LinearLayout createRow(int rowIndex, ItemOptions options) {
        LinearLayout row = new LinearLayout(context);
        if (rowIndex != 0 && options.rowDividerHeight != null) {
            int dividerHeight = (int) context.getResources().getDimension(options.rowDividerHeight);
            View dividerView = new View(context);
            addView(dividerView);
            LinearLayout.LayoutParams dividerParams = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            dividerParams.width = LayoutParams.MATCH_PARENT;
            dividerParams.height = dividerHeight;
            dividerView.setLayoutParams(dividerParams);
        }
        addView(row);
        LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) row.getLayoutParams();
        rowParams.width = LayoutParams.MATCH_PARENT;
        rowParams.height = LayoutParams.WRAP_CONTENT;
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(rowParams);
        return row;
    }


    /**
     * Runs before any child is added. It requires options, a positive item count, a positive
     * per-row count for multi-row layouts and an item height, which addItemsToRow reads for every
     * item.
     */
    private void checkOptions(final ItemOptions options) {
        Preconditions.checkNotNull(options, "itemOptions is null");
        Preconditions.checkPositive(options.allItemSize, "mAllItemSize is zero int itemOptions");
        if (!options.singleRow) {
            Preconditions.checkPositive(options.eachRowSize, "mEachRowSize is zero in itemOptions");
        }
        Preconditions.checkNotNull(options.itemHeight, "mItemHeight is null in itemOptions");
    }

    /**
     * Vertical orientation stacks the dividers, spacers and rows from top to bottom.
     */
    private void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Builds the whole bar in one pass. Children and items are appended, not replaced, so a second
     * call adds to what is already there.
     */
    public void setItems(ItemOptions itemOptions) {
        checkOptions(itemOptions);
        // The row count is the ceiling of items over items per row: 5 items with 2 per row gives
        // ceil(2.5) = 3 rows; a single row always gives 1.
        int mRowSize = itemOptions.singleRow ? 1 : (int) Math.ceil((double) itemOptions.allItemSize / itemOptions.eachRowSize);
        for (int i = 0; i < mRowSize; i++) {
            addRowDivider(itemOptions);
            LinearLayout row = createRow(i, itemOptions);
            addItemsToRow(row, itemOptions);
        }
        // Configures only the first allItemSize items; each optional array, when present, is
        // indexed by the same position and needs at least allItemSize entries.
        for (int i = 0; i < itemOptions.allItemSize; i++) {
            BottomNavigationItem item = items.get(i);
            if (itemOptions.itemIcons != null) {
                item.setSelectedIconRes(itemOptions.itemIcons[i]);
            }
            item.setSelectedTextColor(itemOptions.iconSize);

            if (itemOptions.itemTexts != null) {
                item.setUnselectedIconRes(itemOptions.itemTexts[i]);
            }
            item.setUnselectedTextColor(itemOptions.textSize);

            if (itemOptions.itemBadges != null) {
                item.setTextRes(itemOptions.itemBadges[i]);
            }
            item.setSelectedTextSize(itemOptions.iconTint);
            item.setUnselectedTextSize(itemOptions.textColor);
            item.setIconLayout(itemOptions.normalBackground, itemOptions.selectedBackground, itemOptions.pressedBackground);
            // Every item starts unselected here; setCheckedIndex(0) below then selects the first
            // one.
            item.updateState(false);
            item.setOnClickListener(this);
            // The tag carries the list index that onClick reads back as the selected position.
            item.setTag(i);
        }
        // Called after all items exist, so the posted check sees every label.
        applyToItems(itemOptions.defaultValue);
        setCheckedIndex(0);
    }

    /**
     * pos indexes the items list, so it must be below the number of items created by setItems.
     */
    public void setItemBadge(int pos, int num) {
        BottomNavigationItem navigationItem = items.get(pos);
        navigationItem.setTips(num);
    }

    // 任一导航项文字超过一行时，统一设置所有导航项的文字高度
    private void applyToItems(final Integer defaultValue) {
        // Posting defers the line-count check to the view's message queue, so it runs after
        // setItems has returned and the items have been attached.
        post(new Runnable() {
            @Override
            public void run() {
                boolean needReSet = false;
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).getLineCount() > 1) {
                        needReSet = true;
                        break;
                    }
                }

                // Heights change only when at least one label wraps and a default height was
                // supplied; otherwise every item keeps its own height.
                if (!needReSet || defaultValue == null) {
                    return;
                }
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setTextHeight(defaultValue);
                }
            }
        });
    }

    /**
     * Holds the builder's field values as they were at build time; the arrays are shared by
     * reference, not copied.
     */
    public static class ItemOptions {
        private final Integer[] itemIcons;
        private final Integer[] itemTexts;
        private final Integer[] itemBadges;
        private final Integer iconSize;
        private final Integer textSize;
        private final Integer normalBackground;
        private final Integer selectedBackground;
        private final Integer pressedBackground;
        private final int allItemSize;
        private final int eachRowSize;
        private final boolean singleRow;
        private final boolean showDivider;
        private final Integer textColor;
        private final Integer iconTint;
        private final Integer itemHeight;
        private final Integer itemWidth;
        private final Integer defaultValue;
        private final Integer rowDividerHeight;
        private final Integer rowMarginTop;

        public ItemOptions(ItemOptionsBuilder builder) {
            allItemSize = builder.allItemSize;
            eachRowSize = builder.eachRowSize;
            singleRow = builder.singleRow;
            itemIcons = builder.itemIcons;
            itemTexts = builder.itemTexts;
            itemBadges = builder.itemBadges;
            iconSize = builder.iconSize;
            textSize = builder.textSize;
            normalBackground = builder.normalBackground;
            selectedBackground = builder.selectedBackground;
            pressedBackground = builder.pressedBackground;
            textColor = builder.textColor;
            iconTint = builder.iconTint;
            itemHeight = builder.itemHeight;
            defaultValue = builder.defaultValue;
            showDivider = builder.showDivider;
            itemWidth = builder.itemWidth;
            rowDividerHeight = builder.rowDividerHeight;
            rowMarginTop = builder.rowMarginTop;
        }
    }

    /**
     * Collects options through chained setters. Fields left unset stay null or zero, except
     * showDivider, which starts true.
     */
    public static class ItemOptionsBuilder {
        private Integer[] itemIcons;
        private Integer[] itemTexts;
        private Integer[] itemBadges;
        private Integer iconSize;
        private Integer textSize;
        private Integer normalBackground;
        private Integer selectedBackground;
        private Integer pressedBackground;
        private int allItemSize;
        private int eachRowSize;
        private boolean singleRow;
        private boolean showDivider = true;
        private Integer textColor;
        private Integer iconTint;
        private Integer itemHeight;
        private Integer itemWidth;
        private Integer defaultValue;
        private Integer rowDividerHeight;
        private Integer rowMarginTop;

        public ItemOptionsBuilder setItemIcons(Integer[] mItemIcons) {
            itemIcons = mItemIcons;
            return this;
        }

        public ItemOptionsBuilder setItemTexts(Integer[] mItemTexts) {
            itemTexts = mItemTexts;
            return this;
        }

        public ItemOptionsBuilder setItemBadges(Integer[] mItemBadges) {
            itemBadges = mItemBadges;
            return this;
        }

        public ItemOptionsBuilder setIconSize(Integer mIconSize) {
            iconSize = mIconSize;
            return this;
        }

        public ItemOptionsBuilder setTextSize(Integer mTextSize) {
            textSize = mTextSize;
            return this;
        }

        /**
         * Also sets the selected background to the same value as the normal one.
         */
        public ItemOptionsBuilder setNormalBackground(Integer mNormalBackground) {
            normalBackground = mNormalBackground;
            selectedBackground = mNormalBackground;
            return this;
        }

        public ItemOptionsBuilder setPressedBackground(Integer mPressedBackground) {
            pressedBackground = mPressedBackground;
            return this;
        }

        public ItemOptionsBuilder setAllItemSize(int mAllItemSize) {
            allItemSize = mAllItemSize;
            return this;
        }

        public ItemOptionsBuilder setEachRowSize(int mEachRowSize) {
            eachRowSize = mEachRowSize;
            return this;
        }

        /**
         * When true, eachRowSize is ignored and every item goes into one row.
         */
        public ItemOptionsBuilder setSingleRow(boolean mSingleRow) {
            singleRow = mSingleRow;
            return this;
        }

        public ItemOptionsBuilder setShowDivider(boolean mShowDivider) {
            showDivider = mShowDivider;
            return this;
        }

        public ItemOptionsBuilder setTextColor(Integer mTextColor) {
            textColor = mTextColor;
            return this;
        }

        public ItemOptionsBuilder setItemHeight(Integer mItemHeight) {
            itemHeight = mItemHeight;
            return this;
        }

        public ItemOptionsBuilder setItemWidth(Integer mItemWidth) {
            itemWidth = mItemWidth;
            return this;
        }

        public ItemOptionsBuilder setRowDividerHeight(Integer mRowDividerHeight) {
            rowDividerHeight = mRowDividerHeight;
            return this;
        }

        public ItemOptions build() {
            return new ItemOptions(this);
        }
    }

    public interface OnNavigationItemListener {
        void onItemSelected(int position);
    }

    /**
     * Marks the item at index as selected and every other item as unselected; an index outside the
     * list leaves all of them unselected.
     */
    public void setCheckedIndex(int index) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).updateState(i == index);
        }
    }

    /**
     * The tag is the Integer index set in setItems, unboxed by the cast. The selection is updated
     * before the listener runs, and a missing listener only skips the callback.
     */
    @Override
    public void onClick(View v) {
        int selectedPosition = (int) v.getTag();
        setCheckedIndex(selectedPosition);
        if (listener != null) {
            listener.onItemSelected(selectedPosition);
        }
    }

    public void setOnNavigationItemListener(OnNavigationItemListener listener) {
        this.listener = listener;
    }
}
