// Stand-in for the vendor UI library miuix (not served): a container that lets its scrolling
// target be pulled past either end and springs back on release.
package miuix.springback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

import app.compat.view.ScrollChangeListener;

/**
 * The pull moves the layout's own scroll: a pull down gives a negative scroll Y and uncovers the
 * area above the target, a pull up a positive one and uncovers the area below it. Scroll states:
 * 0 idle, 1 dragged, 2 settling.
 */
public class SpringBackLayout extends ViewGroup {
    /** Asked on release; returns true when it has taken over where the layout settles. */
    public interface a_2 {
        boolean a();
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 2;
    /** Share of the finger's travel the pull follows. */
    private static final float DRAG_RATE = 0.5f;
    private static final int SETTLE_DURATION = 300;

    private final OverScroller scroller;
    private final int touchSlop;
    private final List<ScrollChangeListener> scrollListeners = new ArrayList<>();
    private View target;
    private a_2 springListener;
    private boolean springBackEnableOnTriggerAttached;
    private int scrollState = STATE_IDLE;
    private boolean dragging;
    private float downY;
    private float lastY;

    public SpringBackLayout(Context context) {
        this(context, null);
    }

    public SpringBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The view whose scrolling decides when a pull starts. */
    public void setTarget(View target) {
        this.target = target;
        requestLayout();
    }

    public View getTarget() {
        return target;
    }

    public int getSpringScrollY() {
        return getScrollY();
    }

    /** Whether the spring back stays on while a pull trigger (header, footer) is attached. */
    public void setSpringBackEnableOnTriggerAttached(boolean enable) {
        springBackEnableOnTriggerAttached = enable;
    }

    public boolean P() {
        return springBackEnableOnTriggerAttached;
    }

    public void setOnSpringListener(a_2 listener) {
        springListener = listener;
    }

    /** Adds a listener for the scroll and its state. */
    public void b(ScrollChangeListener listener) {
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    /** Scrolls smoothly to x, y. */
    public void M(int x, int y) {
        scroller.abortAnimation();
        int dx = x - getScrollX();
        int dy = y - getScrollY();
        if (dx == 0 && dy == 0) {
            if (!dragging) {
                setScrollState(STATE_IDLE);
            }
            return;
        }
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, SETTLE_DURATION);
        setScrollState(STATE_SETTLING);
        postInvalidateOnAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
    }

    /** The direct child that is or holds the target. */
    private View content() {
        View v = target;
        while (v != null && v.getParent() != this) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        View content = content();
        if (content != null) {
            content.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    /** Places the target; the other children are placed by whoever added them. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = content();
        if (content != null) {
            content.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + content.getMeasuredWidth(), getPaddingTop() + content.getMeasuredHeight());
        }
    }

    /** Whether a finger travel of dy from the down point starts a pull. */
    private boolean startsPull(float dy) {
        if (target == null || !isEnabled()) {
            return false;
        }
        if (getScrollY() != 0) {
            return Math.abs(dy) > touchSlop;
        }
        return (dy > touchSlop && !target.canScrollVertically(-1))
                || (dy < -touchSlop && !target.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    // A finger on a settling layout catches it where it is.
                    scroller.abortAnimation();
                    dragging = true;
                    setScrollState(STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsPull(ev.getY() - downY)) {
                    dragging = true;
                    lastY = ev.getY();
                    setScrollState(STATE_DRAGGING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsPull(ev.getY() - downY)) {
                    dragging = true;
                    lastY = ev.getY();
                    setScrollState(STATE_DRAGGING);
                }
                if (dragging) {
                    float dy = ev.getY() - lastY;
                    lastY = ev.getY();
                    scrollTo(0, getScrollY() - Math.round(dy * DRAG_RATE));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /** On release the spring listener may take over; otherwise the layout springs back to 0. */
    private void release() {
        if (getScrollY() == 0 && getScrollX() == 0) {
            setScrollState(STATE_IDLE);
            return;
        }
        boolean handled = springListener != null && springListener.a();
        if (!handled) {
            M(0, 0);
        } else if (scroller.isFinished()) {
            setScrollState(STATE_IDLE);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (scrollState == STATE_SETTLING) {
            setScrollState(STATE_IDLE);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ScrollChangeListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /** Tells the listeners the old and new state, and whether the layout has come to rest. */
    private void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        int old = scrollState;
        scrollState = state;
        for (ScrollChangeListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(old, state, state == STATE_IDLE);
        }
    }
}
