/*
 * A floating action button that grows into a FabMenuLayout of doc-filter and view-type rows, then
 * shrinks back. expandMenu first makes this layout fill its parent and shows the menu, then scales
 * contentLayout from the button size to the menu's measured size. collapseMenu runs the reverse
 * and, when the animation completes, hides the menu and wraps this layout back around the button.
 * Tapping this layout outside the menu collapses it, and choosing a menu item schedules a collapse
 * three seconds later. The animating flag stops a new animation from starting while one runs.
 */
package com.miui.newmidrive.ui.widget.floatmenu;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.miui.newmidrive.R;

import miuix.animation.listener.TransitionListener;

import app.animation.AnimationUtils;
import app.util.ResourceHelper;

public class FabMenuFunctionLayout extends FrameLayout {

    private FrameLayout contentLayout;
    private ImageView fabButton;
    private FabMenuLayout fabMenuLayout;
    /**
     * Read in onFinishInflate; it is the collapsed end of every scale animation.
     */
    private int fabSize; //fab默认大小
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the view. The
     * same hideRunnable instance is posted and removed, which is what lets cancelAutoHide cancel
     * it.
     */
    private Handler handler;
    private FabFunctionListener functionListener;
    private boolean menuExpanded; //菜单是否展开
    /**
     * Set before the animation starts and cleared only in onComplete.
     */
    private boolean animating; //菜单动画是否执行中
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            collapseMenu();
        }
    };

    public FabMenuFunctionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        animating = false;
        menuExpanded = false;
        handler = new Handler();
    }

    /**
     * 展开或关闭menu
     *
     * @param expand true为展开，false为关闭
     */
    private void animateMenu(final boolean expand) {
        // A call made while an animation runs is dropped entirely, state change included, so a
        // collapse requested mid-expansion does nothing.
        if (animating) {
            return;
        }
        // Changes before the animation starts, so isMenuExpanded already reports the target state
        // while the animation runs.
        menuExpanded = expand;
        animating = true;
        updateMenuVisibility(expand);
        int startWidth, startHeight, endWidth, endHeight;
        if (expand) {
            startWidth = startHeight = fabSize;
            // expandMenu makes the menu VISIBLE before this point, so its rows pass isShown when
            // getRealHeight counts them.
            endWidth = fabMenuLayout.getRealWidth();
            endHeight = fabMenuLayout.getRealHeight();
        } else {
            startWidth = fabMenuLayout.getRealWidth();
            startHeight = fabMenuLayout.getRealHeight();
            endWidth = endHeight = fabSize;
        }

        AnimationUtils.animateScale(contentLayout, startWidth, startHeight, endWidth, endHeight,
                new TransitionListener() {
                    @Override
                    public void onBegin(Object toTag) {
                        super.onBegin(toTag);
                        animating = true;
                    }

                    @Override
                    public void onComplete(Object toTag) {
                        super.onComplete(toTag);
                        animating = false;
                        updateFabVisibility(expand);
                        // After a collapse, the menu goes GONE and this layout shrinks to wrap
                        // content only once the content has finished shrinking. After an expand,
                        // accessibility focus moves to the doc row.
                        if (!expand) {
                            setMenuVisible(false);
                        } else if (fabMenuLayout != null) {
                            fabMenuLayout.collapseDocMenu();
                        }
                    }
                });

    }

    private void cancelAutoHide() {
        handler.removeCallbacks(hideRunnable);
    }

    private boolean isMenuExpanded() {
        return menuExpanded;
    }

    private void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    private void updateFabVisibility(boolean expand) {
        if (!expand) {
            // The button reappears only after the collapse animation ends; updateMenuVisibility
            // hides it at the start of an expand.
            AnimationUtils.setVisibleWithAnimation(fabButton, true, false);
        }
    }

    private void updateMenuVisibility(boolean expand) {
        if (expand) {
            AnimationUtils.setVisibleWithAnimation(fabButton, false, false);
            AnimationUtils.setVisibleWithAnimation(fabMenuLayout, true, true);
        } else {
            AnimationUtils.setVisibleWithAnimation(fabMenuLayout, false, true);
        }
    }

    private void scheduleAutoHide() {
        cancelAutoHide();
        // The timer restarts on every call, so the menu collapses 3000 ms after the last item
        // click.
        handler.postDelayed(hideRunnable, 3000);
    }

    private void setMenuVisible(boolean show) {
        int size;
        if (show) {
            fabMenuLayout.setVisibility(VISIBLE);
            // MATCH_PARENT lets this layout cover its parent, so its own click listener catches
            // taps outside the menu. WRAP_CONTENT shrinks it back to the button.
            size = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            fabMenuLayout.setVisibility(GONE);
            size = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        setViewSize(this, size, size);
    }

    /**
     * 隐藏菜单
     */
    public boolean collapseMenu() {
        // Returns whether the menu was expanded. While an animation runs, animateMenu ignores the
        // request, but this still cancels the timer, swaps the icon and returns true.
        if (isMenuExpanded()) {
            animateMenu(false);
            cancelAutoHide();
            // Doc index 0 (the doc_all entry in FabMenuLayout) keeps the plain icon; any other doc
            // selection shows the blue icon.
            fabButton.setImageResource(fabMenuLayout.getDocMenusSelectedIndex() == 0 ? R.drawable.ic_fab_menu : R.drawable.ic_fab_menu_blue);
            return true;
        }
        return false;
    }

    /**
     * 显示菜单
     */
    public void expandMenu() {
        // This order is required: the layout must fill its parent and the menu must be visible
        // before animateMenu measures the menu's real size.
        setMenuVisible(true);
        animateMenu(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fabSize = ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.fab_button_size);
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
        fabButton = (ImageView) findViewById(R.id.fab_button);
        fabMenuLayout = (FabMenuLayout) findViewById(R.id.layout_fab_menu);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (functionListener != null) {
                    functionListener.onFabClick();
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
            }
        });
    }

    /**
     * 设置doc菜单选中项
     *
     * @param docMenuId doc菜单typeId resid
     */
    public void setDocCheckedId(int docMenuId) {
        fabMenuLayout.setDocMenuChecked(docMenuId);
    }

    /**
     * The wrapper is installed only if inflation has already found fabMenuLayout. If this is
     * called earlier, the listener is stored but menu clicks are not forwarded. Each forwarded
     * click also restarts the auto-hide timer.
     */
    public void setOnFabFunctionCLickListener(FabFunctionListener listener) {
        functionListener = listener;
        if (fabMenuLayout != null) {
            fabMenuLayout.setOnFabFunctionCLickListener(new FabMenuLayout.OnFunctionClickListener() {
                @Override
                public void onFunctionClick(FabMenuLayout.MenuGroup group, int id) {
                    scheduleAutoHide();
                    if (functionListener != null) {
                        functionListener.onFunctionClick(group, id);
                    }
                }
            });
        }
    }

    /**
     * 设置ViewType菜单选中项
     *
     * @param viewTypeMenuId viewType typeId resid
     */
    public void setViewTypeCheckedId(int viewTypeMenuId) {
        fabMenuLayout.setShowTypeMenuChecked(viewTypeMenuId);
    }

    /**
     * 设置ViewType菜单是否可见
     *
     * @param isViewShow ViewType菜单是否可见
     */
    public void setViewTypeShow(boolean isViewShow) {
        fabMenuLayout.setGroupVisible(FabMenuLayout.MenuGroup.VIEW_TYPE, isViewShow);
    }

    /**
     * Adds the button tap to the menu callback, so one listener object handles both.
     */
    public interface FabFunctionListener extends FabMenuLayout.OnFunctionClickListener {
        void onFabClick();

        @Override
        void onFunctionClick(FabMenuLayout.MenuGroup group, int id);
    }
}
