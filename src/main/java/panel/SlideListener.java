/*
 * Receives a float slide progress and requests to expand or collapse.
 */
package panel;

public interface SlideListener {
    void setProgress(float progress);
    void expand();
    void collapse();
}
