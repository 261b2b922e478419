/*
 * A vertical panel holding two MenuSingleLineLayout rows, one for document types and one for view
 * types, each tagged with its MenuGroup. onFinishInflate applies vertical padding, finds the rows,
 * routes their item clicks to one OnFunctionClickListener together with the group, and only then
 * fills the rows. FabMenuFunctionLayout drives this panel: it reads getRealWidth and getRealHeight
 * to size its animation, sets checked items and row visibility, and reads the selected doc index
 * to pick its button icon.
 */
package com.miui.newmidrive.ui.widget.floatmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.List;

import app.util.ResourceHelper;

public class FabMenuLayout extends LinearLayout {

    private MenuSingleLineLayout docGroup;
    private MenuSingleLineLayout viewTypeGroup;
    private OnFunctionClickListener listener;
    /**
     * Padding in pixels, applied to the top and bottom and counted twice in getRealHeight.
     */
    private int paddingVertical;
    private List<MenuSingleLineLayout.MenuItem2> docItems = new ArrayList<>();
    private List<MenuSingleLineLayout.MenuItem2> viewTypeItems = new ArrayList<>();

    public FabMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FabMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters: index 0 is doc_all, and FabMenuFunctionLayout compares the selected doc index
     * with 0.
     */
    private void addDocItems() {
        docItems.add(new MenuSingleLineLayout.MenuItem2(R.string.doc_all, R.id.menu_item_check_all, false));
        docItems.add(new MenuSingleLineLayout.MenuItem2(R.string.doc_word, R.id.menu_item_check_doc, false));
        docItems.add(new MenuSingleLineLayout.MenuItem2(R.string.doc_xls, R.id.menu_item_check_xls, false));
        docItems.add(new MenuSingleLineLayout.MenuItem2(R.string.doc_pdf, R.id.menu_item_check_pdf, false));
        docItems.add(new MenuSingleLineLayout.MenuItem2(R.string.doc_ppt, R.id.menu_item_check_ppt, false));
        docItems.add(new MenuSingleLineLayout.MenuItem2(R.string.doc_other, R.id.menu_item_check_doc_others, false));
        docGroup.initItems(docItems, 0);
    }

    private void initMenuItems() {
        addDocItems();
        addViewTypeItems();
    }

    private void addViewTypeItems() {
        // The first entry is a text label with id 0; the other two are drawable selectors with
        // their own ids.
        viewTypeItems.add(new MenuSingleLineLayout.MenuItem2(R.string.view_type, 0, false));
        viewTypeItems.add(new MenuSingleLineLayout.MenuItem2(R.drawable.selector_menu_view_type_list, R.id.menu_item_view_type_list));
        viewTypeItems.add(new MenuSingleLineLayout.MenuItem2(R.drawable.selector_menu_view_type_grid, R.id.menu_item_view_type_grid));
        viewTypeGroup.initItems(viewTypeItems, 1);
    }

    /**
     * Only asks the doc row to give accessibility focus to an item, and only when that row is
     * shown; nothing is hidden here.
     */
    public void collapseDocMenu() {
        if (docGroup.isShown()) {
            docGroup.requestItemAccessibilityFocus();
        }
    }

    /**
     * 设置group的显示隐藏
     *
     * @param type    group的type
     * @param visible group的状态
     */
    public void setGroupVisible(MenuGroup type, boolean visible) {
        MenuSingleLineLayout group = null;
        switch (type) {
            case DOC:
                group = docGroup;
                break;
            case VIEW_TYPE:
                group = viewTypeGroup;
                break;
        }
        // group stays null only if onFinishInflate has not yet found the rows.
        if (group == null) {
            return;
        }

        group.setMenuVisible(visible);
    }

    /**
     * 获取doc菜单选中项
     */
    public int getDocMenusSelectedIndex() {
        return docGroup.getSelectedIndex();
    }

    /**
     * 获取物理高度
     */
    public int getRealHeight() {
        // Counts the rows that pass isShown (which also requires every ancestor to be visible) and
        // gives each one docGroup's row height. For example, two shown 48 px rows with 8 px
        // padding give 2*48 + 2*8 = 112; with one row shown, 64.
        int heightCount = 0;
        if (docGroup.isShown()) {
            heightCount++;
        }
        if (viewTypeGroup.isShown()) {
            heightCount++;
        }
        return docGroup.getRealHeight() * heightCount + paddingVertical * 2;
    }

    /**
     * 获取物理宽度
     */
    public int getRealWidth() {
        // The wider of the two rows, counted whether or not each row is shown.
        return Math.max(docGroup.getLayoutRealWidth(), viewTypeGroup.getLayoutRealWidth());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paddingVertical = ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.menu_padding_vertical);
        setPadding(0, paddingVertical, 0, paddingVertical);
        docGroup = (MenuSingleLineLayout) findViewById(R.id.doc_menu_group);
        docGroup.setMenuGroupType(MenuGroup.DOC);
        viewTypeGroup = (MenuSingleLineLayout) findViewById(R.id.view_type_menu_group);
        viewTypeGroup.setMenuGroupType(MenuGroup.VIEW_TYPE);
        docGroup.setOnMenuItemClickListener(new MenuSingleLineLayout.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int id) {
                // Clicks that arrive before a listener is set are dropped.
                if (listener != null) {
                    listener.onFunctionClick(MenuGroup.DOC, id);
                }
            }
        });
        viewTypeGroup.setOnMenuItemClickListener(new MenuSingleLineLayout.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int id) {
                if (listener != null) {
                    listener.onFunctionClick(MenuGroup.VIEW_TYPE, id);
                }
            }
        });

        // Runs last, because the item adders call initItems on the rows found above.
        initMenuItems();
    }

    /**
     * 设置doc菜单选中项
     *
     * @param docMenuTypeId doc菜单typeId resid
     */
    public void setDocMenuChecked(int docMenuTypeId) {
        docGroup.setSelectedIndexByMenuId(docMenuTypeId);
    }

    /**
     * 设置菜单功能选择监听
     *
     * @param listener OnFunctionClickListener
     */
    public void setOnFabFunctionCLickListener(OnFunctionClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置ViewType菜单选中项
     *
     * @param viewTypeMenuTypeId viewType typeId resid
     */
    public void setShowTypeMenuChecked(int viewTypeMenuTypeId) {
        viewTypeGroup.setSelectedIndexByMenuId(viewTypeMenuTypeId);
    }

    public interface OnFunctionClickListener {
        /**
         * 菜单功能选择监听回调
         *
         * @param group 菜单类型
         * @param id    被选中的菜单项id
         */
        void onFunctionClick(MenuGroup group, int id);
    }

    public enum MenuGroup {
        DOC, VIEW_TYPE
    }
}
