/*
 * Receives the fling, drag and pinch callbacks that ScaleFlingDetector derives from touch events.
 */
package app.gesture;

interface GestureListener {
    void onFling(float start_x, float start_y, float velocity_x,
                 float velocity_y);

    void onMove(float dx, float dy);

    void onScale(float currentScale, float focusX, float focusY);
}
