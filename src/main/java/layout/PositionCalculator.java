package layout;

/**
 * Interface for calculating position and scroll requirements
 */
public interface PositionCalculator {
    /**
     * Offset methods may shrink p.width or p.height to fit, so read sizes after calling them.
     */
    int calculateVerticalOffset(LayoutParams p);

    void measureContent(LayoutParams layoutParams);

    int calculateHorizontalOffset(LayoutParams p);

    boolean needsScroll(int availableHeight, LayoutParams layoutParams);
}
