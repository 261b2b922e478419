/*
 * A view outline provider that copies the outline of the view's background and applies a fixed
 * alpha, read from the style's android:alpha (default 1) or passed to of.
 */
package com.miui.support.cardview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.Keep;

/**
 * Outline using the background of this view.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@Keep
public class BackgroundOutline extends ViewOutlineProvider {

    /**
     * Alpha given to every outline this provider produces.
     */
    private float mAlpha;

    private BackgroundOutline(float alpha) {
        mAlpha = alpha;
    }

    public BackgroundOutline(Context context, int defStyleAttr) {
        final TypedArray a = context.obtainStyledAttributes(defStyleAttr, R.styleable.BackgroundOutline);
        mAlpha = a.getFloat(R.styleable.BackgroundOutline_android_alpha, 1f);
        a.recycle();
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // Zero-sized views leave the outline untouched; the background is read without a null
        // check, so one must be set.
        if (view.getWidth() != 0 && view.getHeight() != 0) {
            view.getBackground().getOutline(outline);
            outline.setAlpha(mAlpha);
        }
    }

    /**
     * Builds a separate provider; this instance's alpha plays no part.
     */
    public BackgroundOutline of(float alpha) {
        return new BackgroundOutline(alpha);
    }
}
