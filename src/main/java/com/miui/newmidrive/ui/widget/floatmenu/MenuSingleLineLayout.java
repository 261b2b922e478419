/*
 * Six inflated menu slots form a single row whose widths are derived from the screen, and up to
 * six menu entries are bound onto them with one marked selected. onFinishInflate sizes the slots
 * and fills the fixed array, so initItems can only run after inflation. Clicks, setSelectedIndex
 * and setSelectedIndexByMenuId all write the selected index, then updateSelectedState repaints the
 * bound slots. Entries below minIndex get no click listener, and the setters keep the selection at
 * or above minIndex.
 */
package com.miui.newmidrive.ui.widget.floatmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.List;

import app.config.FeatureFlags;

import app.util.DensityUtils;
import app.util.Preconditions;
import app.util.ResourceHelper;

import app.log.Logger;

public class MenuSingleLineLayout extends LinearLayout {
    /**
     * Slots filled in onFinishInflate from menu_0 to menu_5; its length of six caps how many
     * entries initItems keeps.
     */
    private MenuItemView[] menuItems = new MenuItemView[6];
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Entries currently bound, in slot order, so entry i is shown by menuItems[i].
     */
    private List<MenuItem2> items = new ArrayList<>();
    private int selectedIndex;
    private int sidePadding;
    /**
     * Lowest index that can be clicked or selected; set by initItems.
     */
    private int minIndex;
    /**
     * Width in pixels given to every slot; getLayoutRealWidth multiplies it by the number of shown
     * slots.
     */
    private int itemWidth;
    private FabMenuLayout.MenuGroup menuGroupType;

    public MenuSingleLineLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuSingleLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A click on the slot that is already selected returns early, so the listener fires only when
     * the selection changes, and only after the new state is drawn.
     */
    private void setItemClickListener(MenuItem2 menuItem, MenuItemView item, int index) {
        if (index >= minIndex) {
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex == index) {
                        return;
                    }
                    selectedIndex = index;
                    updateSelectedState();
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onItemClick(menuItem.id);
                    }
                }
            });
        }
    }

    /**
     * Only the first six entries of source are kept, and initMinIndex must lie in [0, kept count -
     * 1], so with 8 entries the range is 0 to 5. Kept slots are bound with a flag that is false
     * below initMinIndex, slots past them are set to GONE, and the selection starts at
     * initMinIndex.
     */
    public void initItems(List<MenuItem2> source, int initMinIndex) {
        Preconditions.checkListNotEmpty(source, "List is null or empty.");
        Preconditions.checkIntInRange(initMinIndex, 0, Math.min(source.size(), menuItems.length) - 1, "initMinIndex is out of rang.");
        items.clear();
        items.addAll(source.subList(0, Math.min(source.size(), menuItems.length)));
        minIndex = initMinIndex;
        for (int i = 0; i < menuItems.length; i++) {
            if (i < items.size()) {
                menuItems[i].bind(items.get(i), i >= initMinIndex);
                menuItems[i].setVisibility(View.VISIBLE);
                setItemClickListener(items.get(i), menuItems[i], i);
            } else {
                menuItems[i].setVisibility(GONE);
            }
        }
        selectedIndex = initMinIndex;
        updateSelectedState();
    }

    /**
     * Loops only over bound entries, so GONE slots keep whatever selected state they had.
     */
    public void updateSelectedState() {
        for (int i = 0; i < items.size(); i++) {
            menuItems[i].setSelected(selectedIndex == i);
        }
    }

    /**
     * DOC sends the focus event from slot 0 and VIEW_TYPE from slot 1; other group types send
     * nothing. setMenuGroupType must have been called first.
     */
    public void requestItemAccessibilityFocus() {
        View fabIconView = null;
        switch (menuGroupType) {
            case DOC:
                if (menuItems[0] != null) {
                    fabIconView = menuItems[0];
                }
                break;
            case VIEW_TYPE:
                if (menuItems[1] != null) {
                    fabIconView = menuItems[1];
                }
                break;
        }

        if (fabIconView != null) {
            fabIconView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * isShown is also false when this layout or an ancestor is hidden, giving a count of zero
     * then. Example: 4 shown slots, sidePadding 23 and itemWidth 169 give 46 + 676 = 722.
     */
    public int getLayoutRealWidth() {
        int count = 0;
        for (MenuItemView itemView : menuItems) {
            if (itemView != null && itemView.isShown()) {
                count++;
            }
        }
        return sidePadding * 2 + itemWidth * count;
    }

    public int getRealHeight() {
        return ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.menu_group_height);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int menuItemMarginParent = ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.fab_menu_item_margin_parent);
        int menuLayoutMargin = ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.menu_layout_margin);
        // Base width is the fab_expand_size dimension on beta builds and the screen width
        // otherwise; a fixed 810 is then taken off.
        int totalWidth = FeatureFlags.isBetaBuild ? ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.fab_expand_size) : DensityUtils.getScreenWidth(getContext());
        totalWidth -= 810;
        // Example: base 1080, margin parent 40, layout margin 10 give (270 - 80 - 20) / 10 = 17 by
        // integer division, so sidePadding is 40 - 17 = 23 and itemWidth is 135 + 34 = 169.
        int adjustSidePadding = (totalWidth - menuItemMarginParent * 2 - menuLayoutMargin * 2) / 10;
        sidePadding = menuItemMarginParent - adjustSidePadding;
        setPadding(sidePadding, 0, sidePadding, 0);
        int padding = ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.menu_padding_vertical);
        itemWidth = 135 + 2 * adjustSidePadding;

        menuItems[0] = findViewById(R.id.menu_0);
        menuItems[1] = findViewById(R.id.menu_1);
        menuItems[2] = findViewById(R.id.menu_2);
        menuItems[3] = findViewById(R.id.menu_3);
        menuItems[4] = findViewById(R.id.menu_4);
        menuItems[5] = findViewById(R.id.menu_5);

        // Each of the six ids must be in the inflated layout, since every slot is dereferenced
        // here; each slot gets the shared width plus the adjusted side padding on both sides.
        for (MenuItemView item : menuItems) {
            LayoutParams lpTemp = (LayoutParams) item.getLayoutParams();
            lpTemp.width = itemWidth;
            item.setLayoutParams(lpTemp);
            item.setPadding(adjustSidePadding, padding, adjustSidePadding, padding);
        }
    }

    public void setMenuGroupType(FabMenuLayout.MenuGroup menuGroupType) {
        this.menuGroupType = menuGroupType;
    }

    public void setMenuVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * A null listener is ignored, so a listener once set cannot be cleared through this method.
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        if (listener != null) {
            this.onMenuItemClickListener = listener;
        }
    }

    /**
     * Example with minIndex 1 and four entries: -2 becomes 1, 9 becomes 3 and 2 stays 2.
     */
    public void setSelectedIndex(int selectedIndex) {
        // Clamp into the selectable range [minIndex, items.size() - 1]
        int reSelectedIndex = selectedIndex;
        if (reSelectedIndex < minIndex) {
            reSelectedIndex = minIndex;
        } else if (reSelectedIndex >= items.size()) {
            reSelectedIndex = items.size() - 1;
        }
        Logger.debug("really set index:" + reSelectedIndex);
        this.selectedIndex = reSelectedIndex;
        updateSelectedState();
    }

    /**
     * Searches only from minIndex upward and takes the first entry with a matching id; if none
     * matches, the selection falls back to minIndex. No click callback fires.
     */
    public void setSelectedIndexByMenuId(int menuId) {
        int reSelectedIndex = minIndex;
        for (int i = minIndex; i < items.size(); i++) {
            if (items.get(i).id == menuId) {
                reSelectedIndex = i;
                break;
            }
        }
        this.selectedIndex = reSelectedIndex;
        updateSelectedState();
    }

    /**
     * Receives the id of the newly selected MenuItem2, not its slot index.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(int id);
    }

    /**
     * enabled stays true when the two-argument constructor is used.
     */
    public static class MenuItem2 {
        int titleResId;
        int id;
        boolean enabled = true;

        public MenuItem2(int titleResId, int id) {
            this.titleResId = titleResId;
            this.id = id;
        }

        public MenuItem2(int titleResId, int id, boolean enabled) {
            this.titleResId = titleResId;
            this.id = id;
            this.enabled = enabled;
        }
    }
}
