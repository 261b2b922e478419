/*
 * Declares a boolean-returning padding setter and a padding-change callback.
 */
package padding;

public interface PaddingListener {
    boolean setExtraHorizontalPadding(int padding);
    void onExtraPaddingChanged(int padding);
}
