/*
 * Turns the child views of this layout into a single-choice filter. After inflation each child
 * gets a click listener. While the whole view is clickable, a click marks that child selected,
 * clears the others and reports its position to the registered listener. setSelected changes the
 * highlight directly without notifying the listener.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DocFilterView extends LinearLayout {
    /**
     * Index of the last requested selection; it is stored even when out of range, so it may name
     * no child.
     */
    private int currentIndex;
    private OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public DocFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocFilterView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        currentIndex = 0;
    }

    /**
     * Selection is updated before the listener runs, so getCurrentIndex already returns the new
     * position inside the callback.
     */
    private void selectItem(int position) {
        setSelected(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    // 获取当前选择项下标
    public int getCurrentIndex() {
        return currentIndex;
    }

    // 当布局加载完成时，添加点击监听器
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present when inflation finishes get a listener; children added later do
        // not.
        for (int position = 0; position < getChildCount(); position++) {
            // Each listener captures its own copy of the loop index; this local shadows the
            // currentIndex field.
            final int currentIndex = position;
            getChildAt(position).setOnClickListener(new OnClickListener() {
                // isClickable here is the filter view's own flag, since OnClickListener has no
                // such method, so making the filter unclickable silences every child at once.
                @Override
                public void onClick(View v) {
                    // 如果当前view不能点击，就不触发点击事件
                    if (!isClickable()) {
                        return;
                    }
                    selectItem(currentIndex);
                }
            });
        }
    }

    // 设置点击事件监听器
    public void setOnItemClick(OnItemClickListener listener) {
        itemClickListener = listener;
        getChildCount();
    }

    // 设置点击项
    public void setSelected(int index) {
        // 记录选择下标
        currentIndex = index;
        // An index past the last child is stored but leaves every child's state as it was. A
        // negative index passes this check and deselects every child.
        if (index >= getChildCount()) {
            return;
        }
        // 为选中项设置状态
        for (int position = 0; position < getChildCount(); position++) {
            View childView = getChildAt(position);
            // 同级视图对应的位置与当前选中项相同，则为选中状态，否则为非选中状态
            boolean state = (position == index);
            childView.setSelected(state);
        }
    }
}
