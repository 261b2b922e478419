/*
 * Vertical, centred navigation item that inflates title_navigation_item into itself. It shows a
 * string resource as its title and colours it from a state-list selector, so the text colour
 * follows the item's state.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

public class TitleNavigationItem extends LinearLayout {
    private Context context;
    private TextView titleView;

    public TitleNavigationItem(Context context, int resId) {
        super(context);
        init(context, resId);
    }

    private void init(Context context, int resId) {
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.title_navigation_item, this);
        titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(resId);
        // The title text is marked as not important for accessibility, so it is not reported on
        // its own.
        titleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // The two-argument getColorStateList, called here with a null theme, requires API 23 or
        // later.
        ColorStateList colorStateList = this.context.getResources().getColorStateList(R.color
                .title_navigation_text_selector, null);
        titleView.setTextColor(colorStateList);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setSelected(boolean selected) {
        // LinearLayout passes the selected state down to its children, so the title's selector
        // colour switches with this call.
        super.setSelected(selected);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
