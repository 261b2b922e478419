/*
 * A drawable that fills a rounded card shape with one color, reports fixed padding and supplies an
 * outline. Values come either from XML in inflate or from a CardDrawableState, and saveState
 * copies them back into that state so getConstantState and newDrawable can hand out independent
 * copies. The shape path, bounds rectangle, corner radius and shadow values belong to the parent
 * class, with setCorner applying radius and mode; draw rebuilds the path, and getOutline reuses it
 * on newer platforms.
 */
package com.miui.support.drawable;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.miui.support.cardview.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardDrawable extends CardStateDrawable {

    private final Paint fillPaint = new Paint();

    private int backgroundColor;
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;
    private int cardRadius;

    /**
     * Holds the four paddings as left, top, right and bottom for getPadding; it is never drawn.
     */
    private final Rect paddingRect = new Rect();

    private boolean supportOutline = true;

    /**
     * Returned by getConstantState; changes reach later copies only after saveState writes them
     * here.
     */
    private CardDrawableState drawableState;


    public CardDrawable() {
        drawableState = new CardDrawableState();
    }

    public CardDrawable(CardDrawableState state, Resources resources) {
        super(state, resources);
        // Copying keeps this drawable from writing into the caller's state; restoreState applies
        // the values, then saveState writes them back into the copy.
        drawableState = new CardDrawableState(state);
        restoreState(state);
        saveState();
    }

    private void saveState() {
        drawableState.backgroundColor = backgroundColor;
        drawableState.cardRadius = cardRadius;
        drawableState.paddingLeft = paddingLeft;
        drawableState.paddingTop = paddingTop;
        drawableState.paddingRight = paddingRight;
        drawableState.paddingBottom = paddingBottom;
        drawableState.radiusMode = radiusMode;
        drawableState.supportOutline = supportOutline;
        // Adds the elevation and shadow values held by the parent class.
        saveBaseState();
    }


    private void restoreState(CardDrawableState state) {
        fillPaint.setStyle(Paint.Style.FILL);

        backgroundColor = state.backgroundColor;
        paddingLeft = state.paddingLeft;
        paddingRight = state.paddingRight;
        paddingTop = state.paddingTop;
        paddingBottom = state.paddingBottom;

        cardRadius = state.cardRadius;
        radiusMode = state.radiusMode;

        supportOutline = state.supportOutline;

        paddingRect.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        fillPaint.setColor(backgroundColor);

        // Passes radius and mode to the parent, whose radius the draw path uses.
        setCorner(cardRadius, radiusMode);
    }

    private void saveBaseState() {
        drawableState.elevation = elevation;
        drawableState.offsetX = offsetX;
        drawableState.offsetY = offsetY;
        drawableState.shadowColor = shadowColor;
        drawableState.shadowAlpha = shadowAlpha;
        drawableState.shadowBlur = shadowBlur;
        drawableState.shadowSpread = shadowSpread;
        drawableState.shadowPaddingLeft = shadowPaddingLeft;
        drawableState.shadowPaddingRight = shadowPaddingRight;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isVisible()) {
            // Rebuilt on every visible draw; on newer platforms getOutline reuses it, so the
            // outline follows the last draw.
            path.reset();
            path.addRoundRect(rect, radius, Path.Direction.CW);
            canvas.drawPath(path, fillPaint);
        }
        // The parent draws after the fill, even when this drawable is not visible.
        super.draw(canvas);
    }

    @Override
    public ConstantState getConstantState() {
        return drawableState;
    }

    @Override
    public int getOpacity() {
        // UNKNOWN because the fill color and rounded corners may leave pixels transparent.
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        if (!supportOutline) {
            super.getOutline(outline);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            outline.setPath(path);
        } else {
            outline.setRoundRect(getBounds(), cardRadius);
        }
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        padding.set(paddingRect);
        // True tells the view to apply this padding.
        return true;
    }

    @Override
    public void inflate(Resources r, XmlPullParser parser, AttributeSet attrs, Resources.Theme theme) throws IOException, XmlPullParserException {
        super.inflate(r, parser, attrs, theme);
        TypedArray a;
        // With a theme, attributes can resolve theme references; without one, plain resource
        // values are read.
        if (theme != null) {
            a = theme.obtainStyledAttributes(attrs, R.styleable.CardDrawable, 0, 0);
        } else {
            a = r.obtainAttributes(attrs, R.styleable.CardDrawable);
        }

        fillPaint.setStyle(Paint.Style.FILL);

        // Defaults are a black fill, zero padding and radius, and outline support on.
        backgroundColor = a.getColor(R.styleable.CardDrawable_backgroundColor, Color.BLACK);
        paddingLeft = a.getDimensionPixelSize(R.styleable.CardDrawable_paddingLeft, 0);
        paddingRight = a.getDimensionPixelSize(R.styleable.CardDrawable_paddingRight, 0);
        paddingTop = a.getDimensionPixelSize(R.styleable.CardDrawable_paddingTop, 0);
        paddingBottom = a.getDimensionPixelSize(R.styleable.CardDrawable_paddingBottom, 0);

        cardRadius = a.getDimensionPixelSize(R.styleable.CardDrawable_cardRadius, 0);
        radiusMode = a.getInteger(R.styleable.CardDrawable_radiusMode, 0);
        supportOutline = a.getBoolean(R.styleable.CardDrawable_supportOutline, true);

        paddingRect.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
        fillPaint.setColor(backgroundColor);

        setCorner(cardRadius, radiusMode);

        // Saved before recycling so that copies made later carry the inflated values.
        saveState();

        a.recycle();
    }

    public static final class CardDrawableState extends BaseDrawableState {

        int backgroundColor;
        int paddingLeft, paddingRight, paddingTop, paddingBottom;

        int cardRadius;

        int radiusMode;

        /**
         * Defaults to true, like the drawable's own field.
         */
        boolean supportOutline = true;

        public CardDrawableState() {

        }

        CardDrawableState(CardDrawableState orig) {
            super(orig);
            backgroundColor = orig.backgroundColor;
            paddingLeft = orig.paddingLeft;
            paddingRight = orig.paddingRight;
            paddingTop = orig.paddingTop;
            paddingBottom = orig.paddingBottom;
            cardRadius = orig.cardRadius;
            radiusMode = orig.radiusMode;
            supportOutline = orig.supportOutline;
        }

        @Override
        public int getChangingConfigurations() {
            // 0 declares no configuration change as affecting this drawable.
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            // Each new drawable gets its own state copy, so changes in one never reach another;
            // resources are passed as null here.
            return new CardDrawable(new CardDrawableState(this), null);
        }

        @Override
        public Drawable newDrawable(Resources res) {
            return new CardDrawable(new CardDrawableState(this), res);
        }
    }
}
