/*
 * Base for RecyclerView item decorations. onDraw hands the canvas and current adapter to the
 * subclass hook drawItems, and clipAndDrawDrawable paints a drawable limited to both a rectangle
 * and a path.
 */
package decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseDecoration extends RecyclerView.ItemDecoration {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Final, so this one Path lasts as long as the decoration, and reusing it means resetting its
     * contents.
     */
    public final Path path = new Path();

    public int spacing;
    public int topSpacing = 0;
    public int bottomSpacing = 0;

    public BaseDecoration() {

    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);
        // Null when no adapter is attached; drawItems receives it as is.
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        drawItems(canvas, parent, state, adapter);
    }

    public abstract void drawItems(Canvas canvas, RecyclerView parent, RecyclerView.State state, RecyclerView.Adapter<?> adapter);

    /**
     * 裁剪在传入的矩形和路径内部。
     */
    public void clipAndDrawDrawable(Canvas canvas, RectF rectF, Path path, Drawable drawable) {
        // A full-opacity offscreen layer bounded by rectF keeps the clip and drawing inside it
        // until restoreToCount composites the layer back. Drawable bounds below are truncated to
        // int.
        int sc = canvas.saveLayerAlpha(rectF, 255);
        // 将path内区域作为裁剪区域。
        canvas.clipPath(path);
        // 设置Drawable大小。
        drawable.mutate().setBounds(new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        // 绘制图像。由于canvas进行了裁剪，只剩下path区域以内部分。
        drawable.mutate().draw(canvas);
        // 恢复裁剪区域。
        canvas.restoreToCount(sc);
    }

}
