/*
 * Rounds the corners of RecyclerView item views by installing a RoundedOutlineProvider and turning
 * on outline clipping. applyOutlineToHolder either applies this at once or posts it to the item
 * view after a delay. applyOutline chooses between rounding and clearing from the style, and
 * leaves the view untouched while Folme reports it as dragging. Style 2 rounds the top corners, 4
 * the bottom ones and 1 all four.
 */
package decoration;

import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.recyclerview.widget.RecyclerView;

import miuix.animation.Folme;

public class OutlineHelper {
    /**
     * Called only from the runnable posted in applyOutlineToHolder, and forwards its arguments
     * unchanged.
     */
    private static void applyOutlineDeferred(View itemView, int cornerStyle, float radius) {
        applyOutline(itemView, cornerStyle, radius);
    }

    public static RoundedOutlineProvider createOutlineProvider(int cornerStyle, float radius) {
        return new RoundedOutlineProvider(cornerStyle, radius);
    }

    /**
     * 在这里设置RecyclerView itemView的边界角。
     *
     * @param cornerStyle       矩形边界角样式。
     * @param radius            边界角半径。
     * @param needPost          当该值为true时，需要调用View实例的post方法延迟绘制。
     * @param layoutDoneDelayMs needPost为true时，在传入的毫秒数之后开始绘制边界角。
     */
    public static void applyOutlineToHolder(RecyclerView.ViewHolder holder,
                                            int cornerStyle,
                                            float radius,
                                            boolean needPost,
                                            long layoutDoneDelayMs) {
        View itemView = holder.itemView;
        if (needPost) {
            // Zero or negative delays fall back to 100 ms, so passing 0 still waits 100 ms before
            // applying.
            if (layoutDoneDelayMs <= 0) {
                layoutDoneDelayMs = 100L;
            }
            // Runs on the view's handler after the delay, using the view, style and radius
            // captured at this call.
            itemView.postDelayed(() -> {
                applyOutlineDeferred(itemView, cornerStyle, radius);
            }, layoutDoneDelayMs);
        } else {
            applyOutline(itemView, cornerStyle, radius);
        }
    }

    /**
     * 在这里设置RecyclerView项的边界角。
     *
     * @param cornerStyle 矩形边界角样式。
     * @param radius      边界角半径。
     */

    private static void applyOutline(View itemView, int cornerStyle, float radius) {
        ViewOutlineProvider outlineProvider = null;
        // During a drag the current outline and clip are kept, and this request is skipped rather
        // than queued.
        if (!Folme.isInDraggingState(itemView)) {
            if (cornerStyle == 2 | cornerStyle == 4
                    | cornerStyle == 1) {
                outlineProvider = createOutlineProvider(cornerStyle, radius);
                itemView.setOutlineProvider(outlineProvider);
                itemView.setClipToOutline(true);
            } else {
                // Any other style removes the provider and disables clipping, which leaves square
                // corners.
                itemView.setOutlineProvider(null);
                itemView.setClipToOutline(false);
            }
        }

    }

    /**
     * Recomputes the path from the view's current width and height each time the framework asks
     * for the outline, so it follows size changes without being recreated.
     */
    public static class RoundedOutlineProvider extends ViewOutlineProvider {
        // 矩形边界角样式。
        int cornerStyle;
        // 边界角半径。
        float radius;

        public RoundedOutlineProvider(int cornerStyle, float radius) {
            this.cornerStyle = cornerStyle;
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            Path maskPath = new Path();
            float radius = this.radius;
            // 矩形边界。
            RectF rectF = new RectF(0, 0, view.getWidth(), view.getHeight());
            // 边界角半径数组。
            float[] radii = null;
            // 根据样式设置边界角。
            // 绘制上方边界角时，需保证下方边界角半径为0。而绘制下方边界角时也是保证上方边界角半径为0。
            switch (cornerStyle) {
                // radii holds x,y pairs for top-left, top-right, bottom-right and bottom-left, so
                // this case's first four values round only the top edge.
                case 2:
                    radii = new float[]{radius, radius, radius, radius, 0f, 0f, 0f, 0f};
                    break;
                case 4:
                    radii = new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius};
                    break;
                case 1:
                    radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
                    break;
            }
            // An unknown style returns without setting the outline.
            if (radii == null) {
                return;
            }
            maskPath.addRoundRect(rectF, radii, Path.Direction.CW);
            outline.setAlpha(0f);
            outline.setConvexPath(maskPath);
        }

    }


}
