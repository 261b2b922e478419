/*
 * Preference row that hosts any views stacked in one vertical LinearLayout. addContent appends
 * views to that container, which is created once per preference and kept across view holders. On
 * each bind the container is moved into the holder's root frame, after being detached from any
 * earlier parent. The frame is then disabled.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.miui.newmidrive.R;

public class HeaderFooterWrapperPreference extends Preference {
    /**
     * Created in both constructors, so addContent works before the preference is first bound.
     */
    private LinearLayout container;

    public HeaderFooterWrapperPreference(Context context) {
        super(context);
        initContainer();
    }

    public HeaderFooterWrapperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContainer();
    }

    /**
     * A view can have only one parent, so the container is removed from the frame it was last
     * bound into; without this, addView would throw IllegalStateException.
     */
    private void attachView(ViewGroup parent, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view);
    }

    private void initContainer() {
        setLayoutResource(R.layout.layout_custom_preference_container);
        container = new LinearLayout(getContext());
        // FrameLayout params match the FrameLayout item view the container is added to in
        // onBindViewHolder.
        container.setLayoutParams(new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
    }

    public void addContent(View view) {
        // Views go straight into the shared container, so content added after binding appears in
        // the bound row too; the view must not already have a parent.
        container.addView(view);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // holder.itemView must be a FrameLayout, or this cast throws. A frame with more than one child is
        // left as it is.
        FrameLayout widgetFrame = (FrameLayout) holder.itemView;
        // attach the container when the frame is empty or holds a single other view
        if (widgetFrame.getChildCount() == 0) {
            attachView(widgetFrame, container);
        } else if (widgetFrame.getChildCount() == 1 && widgetFrame.getChildAt(0) != container) {
            widgetFrame.removeAllViews();
            attachView(widgetFrame, container);
        }
        // A disabled frame does not handle its own clicks; setEnabled on a ViewGroup does not
        // change its children's enabled state.
        widgetFrame.setEnabled(false);
    }
}
