/*
 * A frame layout that clips its children to a rounded rectangle inset by its padding, with an
 * optional stroke drawn on top. onSizeChanged records the size in bounds and rebuilds the clip
 * path. dispatchDraw clips the canvas, lets the children draw, then draws the stroke. The corner
 * radius starts from a dimension resource and can be changed with either setRadius overload.
 */
package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import res.DimenIds;

import java.util.Arrays;

import miuix.smooth.c_2;

public class RoundedFrameLayout extends FrameLayout {
    private Path clipPath;
    private Region clipRegion;
    /**
     * Eight values, an x and a y radius for each of the four corners, in the form
     * Path.addRoundRect expects.
     */
    private float[] radii;
    private Paint paint;
    /**
     * Single radius used by the stroke; setRadius(float[]) changes the clip corners without
     * updating this value.
     */
    private float radius;
    private float strokeWidth;
    private int strokeColor;
    private RectF bounds;
    private boolean initialized;

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        this.radius = getContext().getResources().getDimensionPixelSize(DimenIds.cornerRadius);
        this.radii = new float[] { this.radius, this.radius, this.radius, this.radius,
                this.radius, this.radius, this.radius, this.radius };
        this.bounds = new RectF();
        this.initialized = true;
        c_2.e(this, true);
        this.clipPath = new Path();
        this.clipRegion = new Region();
        this.paint = new Paint();
        this.paint.setColor(Color.WHITE);
        this.paint.setAntiAlias(true);
    }

    private void drawStroke(Canvas canvas) {
        // Nothing is drawn until setStroke sets a nonzero width and a color with nonzero alpha.
        if (this.radii != null && this.strokeWidth != 0 && Color.alpha(this.strokeColor) != 0) {
            int width = (int) this.bounds.width();
            int height = (int) this.bounds.height();
            RectF rectF = new RectF();
            // The rectangle is inset by half the stroke width, so the stroke, which is centered on
            // its edge, stays inside the padded area. With width 4 and no padding on a 100x50 view
            // it spans 2,2 to 98,48.
            rectF.left = this.strokeWidth / 2 + this.getPaddingLeft();
            rectF.top = this.strokeWidth / 2 + this.getPaddingTop();
            rectF.right = width - this.getPaddingRight() - this.strokeWidth / 2;
            rectF.bottom = height - this.getPaddingBottom() - this.strokeWidth / 2;
            this.paint.reset();
            this.paint.setAntiAlias(true);
            this.paint.setColor(this.strokeColor);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(this.strokeWidth);
            // The radius shrinks by the same half width, so the outer edge of the stroke follows
            // the clip corners.
            float radius = this.radius - this.strokeWidth / 2;
            canvas.drawRoundRect(rectF, radius, radius, this.paint);
        }
    }

    private void updateClipPath() {
        if (this.radii != null) {
            int width = (int) this.bounds.width();
            int height = (int) this.bounds.height();
            RectF rect = new RectF();
            rect.left = this.getPaddingLeft();
            rect.top = this.getPaddingTop();
            rect.right = width - this.getPaddingRight();
            rect.bottom = height - this.getPaddingBottom();
            this.clipPath.reset();
            // Using radii lets each corner differ when the radii are set through
            // setRadius(float[]).
            this.clipPath.addRoundRect(rect, this.radii, Path.Direction.CW);
            Region region = new Region((int) rect.left, (int) rect.top,
                    (int) rect.right, (int) rect.bottom);
            this.clipRegion.setPath(this.clipPath, region);
        }
    }

    public void clipCanvas(Canvas canvas) {
        if (this.radii != null) {
            canvas.clipPath(this.clipPath);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The clip is applied before the children draw and stays in force for the stroke, so the
        // stroke draws on top and is clipped to the same path.
        this.clipCanvas(canvas);
        super.dispatchDraw(canvas);
        this.drawStroke(canvas);
    }

    public void setStroke(float widthPixel, int color) {
        this.strokeWidth = widthPixel;
        this.strokeColor = color;
        this.invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.bounds.set(0, 0, w, h);
        this.updateClipPath();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.setRadius(new float[] { radius, radius, radius, radius,
                radius, radius, radius, radius });
    }

    public void setRadius(float[] radiusArray) {
        // The array is stored as passed, not copied. An equal array skips the path rebuild and the
        // redraw.
        if (!Arrays.equals(this.radii, radiusArray)) {
            this.radii = radiusArray;
            this.updateClipPath();
            this.invalidate();
        }
    }
}
