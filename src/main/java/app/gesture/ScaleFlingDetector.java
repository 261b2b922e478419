/*
 * Turns raw touch events into pinch, drag and fling callbacks on a GestureListener. onTouchEvent
 * feeds each event first to a ScaleGestureDetector, whose factor goes to onScale, and then to
 * handleTouch. handleTouch tracks one active pointer, starts dragging only past the touch slop,
 * reports per-move deltas and fires onFling on lift if the velocity is high enough. The active
 * pointer id, its index, the last position and a VelocityTracker held from down to up or cancel
 * are the state shared between events.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

class ScaleFlingDetector {
    /**
     * -1 means no pointer is down; handleTouch then resolves the index for pointer id 0.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;
    /**
     * Both come from ViewConfiguration in pixels scaled for the display, so the thresholds match
     * system gestures.
     */
    private final float minFlingVelocity;
    private final float touchSlop;
    private boolean isDragging;
    private float lastX;
    private float lastY;
    private GestureListener listener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Obtained on ACTION_DOWN and recycled and nulled on ACTION_UP or ACTION_CANCEL; null in
     * between.
     */
    private VelocityTracker velocityTracker;

    ScaleFlingDetector(Context context, GestureListener gestureListener) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.minFlingVelocity = (float) configuration.getScaledMinimumFlingVelocity();
        this.touchSlop = (float) configuration.getScaledTouchSlop();
        this.listener = gestureListener;
        ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();
                // NaN or infinite factors are not forwarded; returning false lets the detector
                // keep accumulating until a usable factor arrives.
                if (!Float.isNaN(scale) && !Float.isInfinite(scale)) {
                    listener.onScale(scale, detector.getFocusX(), detector.getFocusY());
                    return true;
                } else {
                    return false;
                }
            }

            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

    /**
     * If activePointerIndex is not valid for this event, for example -1 from findPointerIndex,
     * getX(int) throws and the first pointer's coordinate is used instead.
     */
    private float getSafeX(MotionEvent event) {
        try {
            return event.getX(activePointerIndex);
        } catch (Exception e) {
            return event.getX();
        }
    }

    private float getSafeY(MotionEvent event) {
        try {
            return event.getY(activePointerIndex);
        } catch (Exception e) {
            return event.getY();
        }
    }

    private boolean handleTouch(MotionEvent event) {
        // Keeps the low 8 bits of the action so pointer-index bits do not alter the case chosen.
        int action = event.getAction() & 255;
        int trackedPointerId = 0;
        switch (action) {
            case 0: // ACTION_DOWN
                this.activePointerId = event.getPointerId(0);
                this.velocityTracker = VelocityTracker.obtain();
                if (this.velocityTracker != null) {
                    this.velocityTracker.addMovement(event);
                }

                this.lastX = this.getSafeX(event);
                this.lastY = this.getSafeY(event);
                this.isDragging = false;
                break;
            case 1: // ACTION_UP
                this.activePointerId = -1;
                // A fling is only considered after a drag; a tap that never passed the slop
                // produces no fling.
                if (this.isDragging && this.velocityTracker != null) {
                    this.lastX = this.getSafeX(event);
                    this.lastY = this.getSafeY(event);
                    this.velocityTracker.addMovement(event);
                    // 1000 makes the tracker report pixels per second.
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = this.velocityTracker.getXVelocity();
                    float velocityY = this.velocityTracker.getYVelocity();
                    // The larger axis decides: vx = -1200, vy = 300 with a minimum of 50 fires
                    // onFling(x, y, 1200, -300), since the velocities are passed negated.
                    if (Math.max(Math.abs(velocityX), Math.abs(velocityY)) >= this.minFlingVelocity) {
                        this.listener.onFling(this.lastX, this.lastY, -velocityX, -velocityY);
                    }
                }

                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            case 2: // ACTION_MOVE
                float x = this.getSafeX(event);
                float y = this.getSafeY(event);
                float dx = x - this.lastX;
                float dy = y - this.lastY;
                // lastX and lastY stay at the down point until dragging starts, so the slop test
                // measures the total offset: dx 3, dy 4 gives 5, which does not start a drag with
                // a slop of 8.
                if (!this.isDragging) {
                    this.isDragging = Math.sqrt((double) (dx * dx + dy * dy)) >= (double) this.touchSlop;
                }

                if (this.isDragging) {
                    // The first reported delta includes the distance covered before the slop was
                    // passed, e.g. (6, 8); after that each delta is relative to the previous move.
                    this.listener.onMove(dx, dy);
                    this.lastX = x;
                    this.lastY = y;
                    if (this.velocityTracker != null) {
                        this.velocityTracker.addMovement(event);
                    }
                }
                break;
            // A cancel drops the tracker without any fling.
            case 3: // ACTION_CANCEL
                this.activePointerId = -1;
                if (this.velocityTracker != null) {
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                }
                break;
            case 6: // ACTION_POINTER_UP: hand tracking over to the remaining pointer
                int pointerIndex = event.getActionIndex();
                // Only the active pointer's lift matters; index 0 or 1, whichever is not lifting,
                // takes over and its position becomes the new reference so the next move does not
                // jump.
                if (event.getPointerId(pointerIndex) == this.activePointerId) {
                    if (pointerIndex == 0) {
                        pointerIndex = 1;
                    } else {
                        pointerIndex = 0;
                    }

                    this.activePointerId = event.getPointerId(pointerIndex);
                    this.lastX = event.getX(pointerIndex);
                    this.lastY = event.getY(pointerIndex);
                }
        }

        // Falls back to pointer id 0 when no pointer is active, as after ACTION_UP.
        int pointerId = this.activePointerId;
        if (pointerId != -1) {
            trackedPointerId = pointerId;
        }

        // findPointerIndex returns -1 if that id is absent, which getSafeX and getSafeY then
        // handle.
        this.activePointerIndex = event.findPointerIndex(trackedPointerId);
        return true;
    }

    public boolean isDraggingNow() {
        return this.isDragging;
    }

    public boolean isScaleInProgress() {
        return this.scaleDetector.isInProgress();
    }

    /**
     * The scale detector sees every event before drag tracking; an IllegalArgumentException from
     * either is swallowed and the event is still reported as consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        try {
            this.scaleDetector.onTouchEvent(event);
            return this.handleTouch(event);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }
}
