/*
 * Draws a horizontal stacked bar. Coloured segments are sized by their ratio of the padded width,
 * and the rest is filled by a background paint. Everything is clipped to a rounded rectangle and
 * outlined by a thin border. toSegments turns quota items into segments, setEntries stores them
 * and redraws, and onDraw lays them out left to right, or right to left under RTL layout
 * direction.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.List;

import app.filebrowser.QuotaInfoHelper;
import app.styleable.StyleableIds;

public class PercentageBarChart extends View {

    private Paint barPaint;
    private Paint borderPaint;

    private Path clipPath;
    private Path borderPath;
    private List<BarSegment> entries;

    private int cornerRadius;
    private int strokeWidth;

    /**
     * The outline is inset by half the stroke width so the whole stroke lands inside the view
     * instead of half being cut off at the edges.
     */
    private void drawBorder(Canvas canvas) {
        borderPath.reset();
        borderPath.addRoundRect(strokeWidth / 2f, strokeWidth / 2f, getWidth() - strokeWidth / 2f,
            getHeight() - strokeWidth / 2f, cornerRadius, cornerRadius, Path.Direction.CCW);

        canvas.drawPath(borderPath, borderPaint);
    }

    /**
     * Clipping before any segment is drawn gives the square segment rectangles the view's rounded
     * corners.
     */
    private void clipToRoundRect(Canvas canvas) {
        clipPath.reset();
        clipPath.addRoundRect(0, 0, getWidth(), getHeight(), cornerRadius, cornerRadius, Path.Direction.CCW);
        canvas.clipPath(clipPath);
    }

    private int dimenToPixels(int dimen) {
        return getContext().getResources().getDimensionPixelSize(dimen);
    }

    public static class BarSegment {
        final Paint paint;
        float ratio;

        BarSegment(float ratio, int color) {
            this.ratio = ratio;

            this.paint = new Paint();

            this.paint.setColor(color);
            this.paint.setStyle(Paint.Style.FILL);
        }
    }

    public PercentageBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Index 0 of the styleable array supplies the colour of the unfilled bar, falling back to
        // the empty-bar colour resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.PercentageBarChart);
        int color = typedArray.getColor(0,
            getContext().getResources().getColor(R.color.storage_bar_empty_color));
        typedArray.recycle();

        this.barPaint = new Paint();

        this.barPaint.setColor(color);
        this.barPaint.setStyle(Paint.Style.FILL);

        this.cornerRadius = dimenToPixels(R.dimen.bar_chart_corner_radius);
        this.strokeWidth = dimenToPixels(R.dimen.bar_chart_stroke_width);

        this.clipPath = new Path();
        this.borderPath = new Path();

        this.borderPaint = new Paint();
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(Color.parseColor("#1A000000"));
        this.borderPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Each ratio is floored at 0.02 so a tiny category stays visible: 0.005 of a 560 px width
     * still draws 11.2 px. The floor can push the total past 1, and onDraw absorbs that by cutting
     * at the edge.
     */
    public static List<BarSegment> toSegments(List<QuotaInfoHelper.QuotaInfo.QuotaItem> items) {
        List<BarSegment> list = new ArrayList<>();

        for (QuotaInfoHelper.QuotaInfo.QuotaItem item : items)
            list.add(new BarSegment(Math.max(item.ratio, 0.02F), item.color));

        return list;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int innerWidth = right - left;

        boolean isRtl = getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // Padding-adjusted bounds: innerWidth = right - left, e.g. 600 - 20 - 20 = 560 px.
        clipToRoundRect(canvas);

        float f1;
        float f2;
        float f3;
        Paint paint;
        List<BarSegment> list;
        // In RTL the segments are laid out from the right edge towards the left
        if (isRtl) {
            f3 = right;
            list = entries;
            if (list != null) {
                for (BarSegment segment : list) {
                    // Mirrors the left-to-right pass. With left 20, right 580 and ratios 0.5 and
                    // 0.3, segments cover 580–300 and 300–132, leaving 20–132 for the background.
                    f2 = f3 - Math.max(0.0F, innerWidth * segment.ratio);
                    f1 = top;
                    paint = segment.paint;
                    if (f2 < left) {
                        canvas.drawRect(left, f1, f3, bottom, paint);
                        return;
                    }
                    canvas.drawRect(f2, f1, f3, bottom, paint);
                    f3 = f2;
                }
            }
            // f1, f2 and f3 are reused so that the shared drawRect after the branch paints the
            // remaining background span in either direction.
            f1 = left;
            f2 = top;
            paint = this.barPaint;
        } else {
            f1 = left;
            list = entries;
            if (list != null) {
                // With left 20, right 580 and ratios 0.5 and 0.3, segments cover 20–300 and
                // 300–468, and the background fills 468–580. A segment that would pass right is
                // cut there, and drawing stops at once.
                for (BarSegment segment : list) {
                    f2 = f1 + Math.max(0.0F, innerWidth * segment.ratio);
                    f3 = top;
                    paint = segment.paint;
                    if (f2 > right) {
                        canvas.drawRect(f1, f3, right, bottom, paint);
                        return;
                    }
                    canvas.drawRect(f1, f3, f2, bottom, paint);
                    f1 = f2;
                }
            }
            f2 = top;
            f3 = right;
            paint = this.barPaint;
        }
        canvas.drawRect(f1, f2, f3, bottom, paint);
        drawBorder(canvas);
    }

    /**
     * Recolours only the unfilled part of the bar instead of setting a view background.
     */
    public void setBackgroundColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    public void setEntries(List<BarSegment> segments) {
        entries = segments;
        invalidate();
    }
}
