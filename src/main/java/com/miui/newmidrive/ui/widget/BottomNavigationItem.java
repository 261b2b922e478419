/*
 * A single tab of a bottom navigation bar: an inflated layout holding an icon, a label and a
 * badge, each hidden until configured. Callers set selected and unselected resource ids through
 * the setters, then call updateState whenever selection changes, and it applies the matching set.
 * An id left null means that state has no such resource, and that decides visibility. setTips
 * works on its own and sizes and fills the badge from a count.
 */
package com.miui.newmidrive.ui.widget;

import android.util.TypedValue;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.util.ResourceHelper;

class BottomNavigationItem
        extends RelativeLayout {
    private Context context;
    private ImageView icon;
    private TextView text;
    private TextView tips;
    /**
     * Nullable resource ids. updateState reads null as "show nothing for this state", not as an
     * error.
     */
    private Integer selectedIconRes;
    private Integer selectedTextColor;
    private Integer selectedTextSize;
    private Integer unselectedIconRes;
    private Integer unselectedTextColor;
    private Integer unselectedTextSize;

    public BottomNavigationItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        // Inflating with this as the root attaches the layout's views as children here, so the
        // findViewById calls below find them.
        View.inflate(context, R.layout.bottom_navigation_item, this);
        this.icon = ((ImageView) findViewById(R.id.item_icon));
        this.icon.setVisibility(GONE);
        this.text = ((TextView) findViewById(R.id.item_text));
        this.text.setVisibility(GONE);
        this.tips = ((TextView) findViewById(R.id.item_tips));
        this.tips.setVisibility(GONE);
    }

    /**
     * Reflects the label's laid-out lines, so it only means something after a layout pass; before
     * that TextView reports 0.
     */
    public int getLineCount() {
        return this.text.getLineCount();
    }

    public void setSelectedTextColor(Integer colorRes) {
        this.selectedTextColor = colorRes;
    }

    public void setSelectedTextSize(Integer sizeRes) {
        this.selectedTextSize = sizeRes;
    }

    public void setSelectedIconRes(Integer iconRes) {
        this.selectedIconRes = iconRes;
    }

    public void setUnselectedTextColor(Integer colorRes) {
        this.unselectedTextColor = colorRes;
    }

    public void setUnselectedTextSize(Integer sizeRes) {
        this.unselectedTextSize = sizeRes;
    }

    public void setUnselectedIconRes(Integer iconRes) {
        this.unselectedIconRes = iconRes;
    }

    /**
     * Each non-null dimension id overrides one field of the icon's existing params, and all null
     * leaves them untouched. The cast requires the icon's parent in the layout to be a
     * LinearLayout.
     */
    public void setIconLayout(Integer widthRes, Integer heightRes, Integer bottomMarginRes) {
        if ((widthRes == null) && (heightRes == null) && (bottomMarginRes == null)) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.icon.getLayoutParams();
        if (widthRes != null) {
            params.width = ((int) this.context.getResources().getDimension(widthRes));
        }
        if (heightRes != null) {
            params.height = ((int) this.context.getResources().getDimension(heightRes));
        }
        if (bottomMarginRes != null) {
            params.bottomMargin = ((int) this.context.getResources().getDimension(bottomMarginRes));
        }
        this.icon.setLayoutParams(params);
    }

    /**
     * The icon hides only when neither state has an icon. If only the other state has one, the
     * icon keeps its last image: for example, selected with only unselectedIconRes set leaves the
     * old image showing. Label visibility follows the colour ids, not the text, in the same way.
     */
    public void updateState(boolean selected) {
        if ((this.selectedIconRes == null) && (this.unselectedIconRes == null)) {
            this.icon.setVisibility(GONE);
        } else if (selected) {
            if (this.selectedIconRes != null) {
                this.icon.setVisibility(VISIBLE);
                this.icon.setImageResource(this.selectedIconRes);
            }
        } else if (this.unselectedIconRes != null) {
            this.icon.setVisibility(VISIBLE);
            this.icon.setImageResource(this.unselectedIconRes);
        }
        if ((this.selectedTextColor == null) && (this.unselectedTextColor == null)) {
            this.text.setVisibility(GONE);
        } else if (selected) {
            if (this.selectedTextColor != null) {
                this.text.setVisibility(VISIBLE);
                this.text.setTextColor(this.context.getColor(this.selectedTextColor));
            }
            // Resizing is the last step, so this return only skips it and the text keeps its
            // previous size.
            if (this.selectedTextSize == null) {
                return;
            }
            // Dimension resources resolve to pixels, so the size is applied in px; otherwise it
            // would be scaled a second time as sp.
            this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(this.selectedTextSize));
        } else {
            if (this.unselectedTextColor != null) {
                this.text.setVisibility(VISIBLE);
                this.text.setTextColor(this.context.getColor(this.unselectedTextColor));
            }
            if (this.unselectedTextSize == null) {
                return;
            }
            this.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.context.getResources().getDimension(this.unselectedTextSize));
        }
    }

    public void setTextHeight(Integer heightRes) {
        if (heightRes != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.text.getLayoutParams();
            params.height = ((int) this.context.getResources().getDimension(heightRes));
            this.text.setLayoutParams(params);
        }
    }

    public void setTextRes(Integer textRes) {
        if (textRes != null) {
            this.text.setText(textRes);
        }
    }

    /**
     * A count of zero or less hides the badge. Otherwise the right margin widens with the number
     * of digits: 7 uses the unit margin, 42 the ten margin, 150 or exactly 500 the hundred margin.
     * 501 and above use the max margin and show a fixed string in place of the number.
     */
    public void setTips(int count) {
        if (count <= 0) {
            this.tips.setVisibility(GONE);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.tips.getLayoutParams();
            int margin = R.dimen.navigation_tips_margin_right_unit;
            if (count > 500) {
                margin = R.dimen.navigation_tips_margin_right_max;
            } else if (count / 100 > 0) {
                margin = R.dimen.navigation_tips_margin_right_hun;
            } else if (count / 10 > 0) {
                margin = R.dimen.navigation_tips_margin_right_ten;
            }
            params.rightMargin = ResourceHelper.getDimensionPixelSize(getContext(), margin);
            this.tips.setLayoutParams(params);

            if(count > 500) {
                this.tips.setText(R.string.navigation_tips);
            } else {
                this.tips.setText(String.valueOf(count));
            }

            this.tips.setVisibility(VISIBLE);
        }
    }
}
