/*
 * Draws the state of one file transfer as either a status icon or a pie-style progress ring.
 * updateStatus records the task state, progress and type, refreshes the accessibility description
 * and invalidates. onDraw then asks getIconRes for an icon matching that state and type and draws
 * it. When no icon applies, it draws a thin outline circle plus a filled wedge whose sweep is
 * progress over maxProgress. Colour, maxProgress and initial progress come from XML attributes,
 * read before the paints are built because the paints copy the colour.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.miui.newmidrive.R;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.styleable.StyleableIds;

import app.filelist.FileTask;

import app.util.DensityUtils;
import app.util.Preconditions;

public class CircleProgressView extends View {
    private Paint fillPaint;
    private int maxProgress;
    private Paint iconPaint;
    private float progress;
    private Paint strokePaint;
    private int strokeWidth;
    private int color;

    /**
     * Both stay null until updateStatus runs; with null values getIconRes returns -1, so onDraw
     * draws the ring.
     */
    private FileTask.TaskState transferStatus;
    private FileTask.TaskType transferType;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaints();
    }

    private void drawProgressCircle(Canvas canvas) {
        // Radius and centre come from the width alone, so the circle assumes a square view: a 48
        // px wide view with a 2 px stroke gets radius 22 centred at (24, 24).
        int radius = getWidth() / 2 - strokeWidth;
        canvas.drawCircle(getWidth() / 2, getWidth() / 2, radius, strokePaint);
        // The wedge starts at -90 degrees, the top, and sweeps clockwise by progress / maxProgress
        // * 360, so progress 25 of 100 gives a 90 degree quarter; useCenter true makes it a filled
        // pie slice.
        canvas.drawArc(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth, -90.0f, (progress / maxProgress) * 360, true, fillPaint);
    }

    private void drawIcon(Canvas canvas, int resId) {
        canvas.drawBitmap(loadIconBitmap(resId), 0.0f, 0.0f, iconPaint);
    }

    /**
     * A bitmap drawable hands back its own bitmap, a vector drawable is rasterised into a new
     * ARGB_8888 bitmap the size of this view, and any other drawable type throws. The vector path
     * needs a laid-out view, since createBitmap rejects a zero width or height.
     */
    private Bitmap loadIconBitmap(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if ((drawable instanceof VectorDrawable) || (drawable instanceof VectorDrawableCompat)) {
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Icons exist only for PAUSE, WAITING and FAIL on DOWNLOAD and UPLOAD tasks, and the two types
     * differ only in the failure icon. Any other state such as RUNNING, and any other or null
     * type, returns -1, which onDraw takes as the signal to draw the progress ring.
     */
    public static int getIconRes(FileTask.TaskState state, FileTask.TaskType type) {
        if (FileTask.TaskType.DOWNLOAD == type) {
            if (state == FileTask.TaskState.PAUSE) {
                return R.drawable.ic_resume;
            }
            if (state == FileTask.TaskState.WAITING) {
                return R.drawable.ic_waiting;
            }
            if (state == FileTask.TaskState.FAIL) {
                return R.drawable.ic_download_fail;
            }
        } else if (FileTask.TaskType.UPLOAD == type) {
            if (state == FileTask.TaskState.PAUSE) {
                return R.drawable.ic_resume;
            }
            if (state == FileTask.TaskState.WAITING) {
                return R.drawable.ic_waiting;
            }
            if (state == FileTask.TaskState.FAIL) {
                return R.drawable.ic_upload_fail;
            }
        }
        return -1;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Indexes 0, 1 and 2 are read as colour, max progress and progress, falling back to
            // the progress_pie colour, 100 and 0, the same defaults used when attrs is null.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.CIRCLE_PROGRESS_VIEW);
            color = typedArray.getColor(0, ContextCompat.getColor(getContext(), R.color.progress_pie));
            maxProgress = typedArray.getInt(1, 100);
            progress = typedArray.getFloat(2, 0.0f);
            typedArray.recycle();
        } else {
            color = ContextCompat.getColor(getContext(), R.color.progress_pie);
            maxProgress = 100;
            progress = 0.0f;
        }

        // One dp converted to pixels, set on both branches and used as the ring stroke and its
        // inset.
        strokeWidth = DensityUtils.dpToPx(context, 1.0f);
    }

    /**
     * RUNNING and WAITING announce the pause action, PAUSE and FAIL announce continue; any other
     * state keeps the previous description.
     */
    private void setTalkbackTag(FileTask.TaskState state) {
        if (state == FileTask.TaskState.RUNNING || state == FileTask.TaskState.WAITING) {
            setContentDescription(getContext().getString(R.string.talkback_pause));
        } else if (state == FileTask.TaskState.PAUSE || state == FileTask.TaskState.FAIL) {
            setContentDescription(getContext().getString(R.string.talkback_continue));
        }
    }

    /**
     * Must run after initAttributes because both paints copy the colour read there; calling it
     * again rebuilds them from the current colour and stroke width.
     */
    public void initPaints() {
        iconPaint = new Paint();
        strokePaint = new Paint();
        strokePaint.setColor(color);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        fillPaint = new Paint();
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void updateStatus(FileTask.TaskState state, float progress, FileTask.TaskType type) {
        // Both checks run before any field is assigned; progress must lie in 0 to maxProgress.
        Preconditions.checkNotNull(state, "TransferStatus should not null.");
        Preconditions.checkFloatInRange(progress, 0.0f, maxProgress, "The progress is no in range:[0:" + maxProgress + "]");
        transferStatus = state;
        this.progress = progress;
        // The type is not checked; a null type makes getIconRes return -1, so the ring is drawn.
        transferType = type;
        setTalkbackTag(transferStatus);
        // invalidate schedules onDraw so the new state appears.
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public FileTask.TaskState getTransferStatus() {
        return transferStatus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int iconRes = getIconRes(transferStatus, transferType);

        // A matching icon replaces the ring entirely; the early return skips drawProgressCircle.
        if (iconRes >= 0) {
            drawIcon(canvas, iconRes);
            return;
        }

        drawProgressCircle(canvas);
    }
}
