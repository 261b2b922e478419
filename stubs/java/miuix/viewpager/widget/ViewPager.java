// Stand-in for the vendor UI library miuix (not served): the pager, an androidx ViewPager.
package miuix.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Goes to the page, scrolling smoothly or not. */
    public void K(int item, boolean smoothScroll) {
        setCurrentItem(item, smoothScroll);
    }
}
