package overscroll.panel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import miuix.springback.view.SpringBackLayout;

/**
 * The panel a list uses: keeps the area a pull down uncovers above the list the height of the
 * pull, with its sheets' views inside.
 */
public class SpringBackController extends SpringBackPanel {

    public SpringBackController(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        layoutContent((SpringBackLayout) v);
    }

    @Override
    public void onOffsetChanged(SpringBackLayout springBackLayout, int deltaX, int deltaY, int scrollY) {
        layoutContent(springBackLayout);
    }

    private void layoutContent(SpringBackLayout layout) {
        int height = Math.max(0, -layout.getSpringScrollY());
        ViewGroup content = getContentLayout();
        content.forceLayout();
        content.measure(View.MeasureSpec.makeMeasureSpec(layout.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        content.layout(0, -height, layout.getWidth(), 0);
    }
}
