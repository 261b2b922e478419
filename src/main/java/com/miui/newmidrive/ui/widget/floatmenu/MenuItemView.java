/*
 * A single menu cell that shows either an AliasImageView icon or a text label. bind picks which
 * one to show, and setSelected passes the selection to whichever child is visible.
 */
package com.miui.newmidrive.ui.widget.floatmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

public class MenuItemView extends FrameLayout {

    private AliasImageView imageView;
    private TextView textView;

    public MenuItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绑定item
     *
     * @param item    item数据
     * @param enabled ENABLE状态
     */
    public void bind(MenuSingleLineLayout.MenuItem2 item, boolean enabled) {
        // item.enabled chooses the form: true shows titleResId as an image resource, false shows
        // it as text. The enabled argument affects only the text form.
        imageView.setVisibility(item.enabled ? VISIBLE : GONE);
        textView.setVisibility(item.enabled ? GONE : VISIBLE);

        if (item.enabled) {
            imageView.setImageResource(item.titleResId);
        } else {
            textView.setText(item.titleResId);
            textView.setEnabled(enabled);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (AliasImageView) findViewById(R.id.menu_item_image);
        textView = (TextView) findViewById(R.id.menu_item_text);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The null checks cover calls made before onFinishInflate. A child not shown at that
        // moment keeps its previous selected state.
        if (imageView != null && imageView.isShown()) {
            imageView.setSelected(selected);
        }
        if (textView != null && textView.isShown()) {
            textView.setSelected(selected);
        }
    }
}
