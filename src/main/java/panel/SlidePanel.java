/*
 * Holds a sliding panel's size figures: a ratio read from a styled attribute and the screen width,
 * plus a height and a collapsed offset that are set by init.
 */
package panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import app.styleable.StyleableIds;

public class SlidePanel {
    private float maxRatio;
    private boolean initialized = false;
    private int height;
    private int screenWidth;
    private float dragOffset;
    private float collapsedOffset;

    public SlidePanel(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.slidePanelAttrs);
        maxRatio =  a.getFloat(0, 1f);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth =  dm.widthPixels;
        a.recycle();
        // The attribute defaults to 1, and larger ratios are clamped to 1.
        if (maxRatio > 1f) {
            maxRatio = 1;
        }
    }

    public int getHeight() {
        return height;
    }

    public float getCollapsedOffset() {
        return collapsedOffset;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void init(int bottomBarHeight, int screenHeight) {
        if (!initialized) {
            initialized = true;
            height = bottomBarHeight;
            // Only the first init call has effect. screenHeight / 2 is integer division, so 1921
            // gives 960, and a ratio of 0.5 makes the offset 480.
            collapsedOffset =  (screenHeight / 2) * maxRatio;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setDragOffset(float dragOffset) {
        this.dragOffset = dragOffset;
    }
}
