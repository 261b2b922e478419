/*
 * An ImageView that draws with anti-aliasing and bitmap filtering forced on, so scaled menu icons
 * render with smoother edges.
 */
package com.miui.newmidrive.ui.widget.floatmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class AliasImageView extends ImageView {

    private PaintFlagsDrawFilter drawFilter;

    public AliasImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Clears no paint flags and adds the anti-alias and bitmap-filter flags to every paint
        // used while this filter is set on the canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter is set before super.onDraw so that it applies to the image drawing itself.
        canvas.setDrawFilter(drawFilter);
        super.onDraw(canvas);
    }
}
