/*
 * Fling listener that receives both velocities and returns a boolean.
 */
package app.compat.view;

public interface OnFlingListener {
    boolean onFling(float velocityX,float velocityY);
}
