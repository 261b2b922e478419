/*
 * Places a popup list against an anchor rectangle inside a window rectangle inset by padding,
 * returning x and y offsets and writing clamped width and height back into the same LayoutParams.
 * Placement reads p.width and p.height as measureContent leaves them. Horizontal placement follows
 * absolute gravity, and vertical placement flips above the anchor when there is more room there.
 */
package layout;

import android.graphics.Rect;
import android.view.Gravity;

public class GravityPositioner implements PositionCalculator {
    private int placeRight(LayoutParams p) {
        Rect r = p.anchorRect;
        Rect s = p.windowRect;
        Rect rPadding = p.windowPadding;

        int listWidth = p.width;
        // Right edge aligns with the anchor's, capped at the padded edge; e.g. window 0..1000,
        // padding 20, anchor right 900, width 1200 gives -300, clamped to 20, and width shrinks to
        // 960.
        int offset = r.right > s.right - rPadding.right ? s.right - rPadding.right : r.right;
        offset -= listWidth;
        if (offset < s.left + rPadding.left) {
            offset = s.left + rPadding.left;
        }
        if (s.right - rPadding.right < offset + listWidth) {
            listWidth = s.right - rPadding.right - offset;
        }
        p.width = listWidth;
        return offset;
    }

    private int placeCenterHorizontal(LayoutParams p) {
        Rect r = p.anchorRect;
        Rect s = p.windowRect;
        Rect rPadding = p.windowPadding;

        int listWidth = p.width;
        // Centers on the anchor, then shifts left on overflow; e.g. anchor center 900, width 300
        // gives 750, which would end at 1050 past 980 and so moves to 680.
        int offset = r.centerX() - listWidth / 2;

        final int scrollX = s.right - rPadding.right;
        if (offset + listWidth > scrollX) {
            offset = scrollX - listWidth;
        }
        if (offset < s.left + rPadding.left) {
            offset = s.left + rPadding.left;
        }

        if (scrollX < offset + listWidth) {
            listWidth = scrollX - offset;
        }
        p.width = listWidth;
        return offset;
    }

    private int placeLeft(LayoutParams p) {
        Rect r = p.anchorRect;
        Rect s = p.windowRect;
        Rect rPadding = p.windowPadding;

        int listWidth = p.width;
        // The right end is computed first so that overflow pushes the list left; width shrinks
        // only if the left bound is hit.
        int offset = r.left < s.left + rPadding.left ? s.left + rPadding.left : r.left;
        offset += listWidth;
        if (s.right - rPadding.right < offset) {
            offset = s.right - rPadding.right;
        }
        int end = offset;
        offset -= listWidth;
        if (offset < s.left + rPadding.left) {
            offset = s.left + rPadding.left;
            p.width = end - offset;
        }
        return offset;
    }

    private int placeBottom(LayoutParams p) {
        Rect r = p.anchorRect;
        Rect s = p.windowRect;
        Rect rPadding = p.windowPadding;

        int h = p.height;
        int offset = r.bottom < s.top + rPadding.top ? s.top + rPadding.top : r.bottom;
        // Keeps the anchor-bottom position only if the list ends strictly above the padded bottom;
        // otherwise it picks the side of the anchor's top with more window space.
        if (offset + h < s.bottom - rPadding.bottom) {
            return offset;
        }
        if (s.bottom - r.top >= r.top - s.top) {
            int offset3 = s.bottom - rPadding.bottom - offset;
            if (offset3 < p.minHeight) {
                // Too short below, so the height grows up to the full padded window height,
                // bottom-aligned to the padded edge.
                offset3 = Math.min(h, s.height() - rPadding.top - rPadding.bottom);
                offset = s.bottom - rPadding.bottom - offset3;
            }

            p.height = offset3;
        } else {
            // More room above, so the list ends at the anchor top; e.g. window 0..1000, padding
            // 20, anchor top 700, height 400 gives height 400 at offset 300.
            int offset3 = Math.min(h, r.top - s.top - rPadding.top);
            if (offset3 < p.minHeight) {
                offset3 = Math.min(h, s.height() - rPadding.top - rPadding.bottom);
            }

            p.height = offset3;
            offset = r.top - offset3;
        }
        return offset;
    }

    private int placeTop(LayoutParams p) {
        Rect r = p.anchorRect;
        Rect s = p.windowRect;
        Rect rPadding = p.windowPadding;

        int h = p.height;
        // Same as placeBottom, but the list starts at the anchor's top edge.
        int offset = r.top < s.top + rPadding.top ? s.top + rPadding.top : r.top;
        if (offset + h < s.bottom - rPadding.bottom) {
            return offset;
        }
        if (s.bottom - r.top >= r.top - s.top) {
            int offset2 = s.bottom - rPadding.bottom - offset;
            if (offset2 < p.minHeight) {
                offset = s.bottom - rPadding.bottom - Math.min(h, s.height() - rPadding.top - rPadding.bottom);
                offset2 = Math.min(h, s.height() - rPadding.top - rPadding.bottom);
            }

            p.height = offset2;
        } else {
            int offset2 = Math.min(h, r.top - s.top - rPadding.top);
            if (offset2 < p.minHeight) {
                offset2 = Math.min(h, s.height() - rPadding.top - rPadding.bottom);
            }
            offset = r.top - offset2;

            p.height = offset2;
        }
        return offset;
    }

    @Override
    public int calculateHorizontalOffset(LayoutParams p) {
        final int horizontalOffset;
        // START and END resolve to LEFT or RIGHT for the layout direction; 1 is CENTER_HORIZONTAL
        // and 5 is RIGHT, while LEFT or no horizontal gravity falls to placeLeft.
        final int horizontalGravity = Gravity.getAbsoluteGravity(p.gravity, p.layoutDirection) & 7;
        switch (horizontalGravity) {
            case 1:
                horizontalOffset = placeCenterHorizontal(p);
                break;
            case 5:
                horizontalOffset = placeRight(p);
                break;
            default:
                horizontalOffset = placeLeft(p);
                break;
        }
        return horizontalOffset;
    }

    @Override
    public int calculateVerticalOffset(LayoutParams p) {
        final int verticalOffset;
        // Only exact TOP uses placeTop, while BOTTOM, CENTER_VERTICAL and no vertical gravity all
        // open below the anchor.
        if ((p.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            verticalOffset = placeTop(p);
        } else {
            verticalOffset = placeBottom(p);
        }
        return verticalOffset;
    }

    @Override
    public boolean needsScroll(int availableHeight, LayoutParams p) {
        // Both comparisons are evaluated, and either overflow means scrolling.
        return p.contentHeight > availableHeight | p.contentHeight > p.maxHeight;
    }

    @Override
    public void measureContent(LayoutParams p) {
        int itemHeight;
        int listWidth;
        // Each row holds an item's width, then its height; an empty array gives height 0 and width
        // minWidth.
        int[][] convertData = p.itemSizes;
        if (convertData != null) {
            int maxWidth = p.maxItemWidth;
            listWidth = 0;
            itemHeight = 0;
            int maxHeight = p.maxHeight;
            for (int i = 0; i < convertData.length; i++) {
                int width = convertData[i][0];
                int height = convertData[i][1];
                if (width > maxWidth) {
                    width = maxWidth;
                }
                listWidth = Math.max(width, listWidth);
                // Widths are capped and heights summed uncapped; e.g. items 200x50 and 400x60 with
                // max width 300, max height 100, min width 250 give width 300, contentHeight 110,
                // height 100.
                itemHeight += height;
            }
            p.contentHeight = itemHeight;
            if (itemHeight > maxHeight) {
                itemHeight = maxHeight;
            }
            p.height = itemHeight;
            p.width = Math.max(listWidth, p.minWidth);
            p.contentWidth = p.width;
        } else {
            // Without item sizes, the content rectangle supplies both the size and the content
            // height.
            Rect listRect = p.contentRect;
            p.contentHeight = listRect.height();
            p.width = listRect.width();
            p.height = listRect.height();
        }
    }
}
