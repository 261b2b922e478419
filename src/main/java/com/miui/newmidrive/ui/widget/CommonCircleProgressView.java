/*
 * Draws a ring with a filled pie inside it that grows with progress. The ring uses the progress
 * colour and the pie the back colour; both colours, the ring width and the gap are read from XML
 * attributes, which must be present. setProgress clamps its value into 0 to maxProgress and
 * redraws. onDraw then sweeps the pie clockwise from the top by progress / maxProgress of a full
 * turn.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.miui.newmidrive.R;

import app.styleable.StyleableIds;

import app.util.Preconditions;

//带背景颜色及百分比的进度条
public class CommonCircleProgressView extends View {
    // 当前进度
    private int progress = 0;
    // 最大进度
    private int maxProgress = 100;
    private int progressColor, backColor;
    // 画笔
    private Paint paint;
    // 画环的外径宽度
    private float roundWidth;

    // 外圆环与内圆的间隔
    private float roundGap;

    private RectF arcBounds;


    public CommonCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaint();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // attrs must be non-null here; each value below falls back to white or to a dimension
        // resource when its attribute is unset.
        Preconditions.checkNotNull(attrs, "attrs is null");
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.COMMON_CIRCLE_PROGRESS_VIEW);
        // Index 1 is read as the progress colour, 0 as the back colour, 3 as ring width and 2 as
        // gap.
        progressColor = typedArray.getColor(1, context.getResources().getColor(android.R.color.white));
        backColor = typedArray.getColor(0, context.getResources().getColor(android.R.color.white));
        roundWidth = typedArray.getDimension(3, context.getResources().getDimension(R.dimen.video_loading_circle_round_width));
        roundGap = typedArray.getDimension(2, context.getResources().getDimension(R.dimen.video_loading_circle_round_gap));
        typedArray.recycle();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centre and radii come from the width alone, so a square view is assumed; getWidth() / 2
        // is integer division. Width 100, ring width 4 and gap 6 give centre 50, ring radius 46
        // and pie radius 40.
        float leftInnerRadius = getWidth() / 2;
        float outRadius = leftInnerRadius - roundWidth;
        float backRoundRadius = outRadius - roundGap;

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        canvas.drawCircle(leftInnerRadius, leftInnerRadius, outRadius, paint);

        paint.setColor(backColor);
        paint.setStyle(Paint.Style.FILL);
        // Pie bounds are computed on the first draw and cached, so a later change of width, ring
        // width or gap does not move them.
        if (arcBounds == null) {
            arcBounds = new RectF(
                    leftInnerRadius - backRoundRadius,
                    leftInnerRadius - backRoundRadius,
                    leftInnerRadius + backRoundRadius,
                    leftInnerRadius + backRoundRadius);
        }
        // 360 * progress / maxProgress is integer arithmetic, so the sweep is truncated to whole
        // degrees: progress 33 of 100 gives 118, not 118.8.
        canvas.drawArc(arcBounds, -90, 360 * progress / maxProgress, true, paint);
    }

    public void setMaxProgress(int maxProgress) {
        // Zero or negative values are ignored, which keeps the divisor in onDraw positive; the
        // stored progress is not re-clamped against a new maximum.
        if (maxProgress > 0) {
            this.maxProgress = maxProgress;
        }
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped rather than rejected: 150 with max 100 stores 100, and
        // -5 stores 0.
        if (progress > maxProgress) {
            progress = maxProgress;
        }

        if (progress < 0) {
            progress = 0;
        }

        this.progress = progress;
        invalidate();
    }
}
