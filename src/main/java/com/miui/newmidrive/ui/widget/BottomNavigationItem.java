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

/**
 * Bottom tab with an optional icon, label and badge. Each part starts hidden and appears only once
 * its resource is set and updateState runs.
 */
class BottomNavigationItem
        extends RelativeLayout {
    private Context context;
    private ImageView icon;
    private TextView text;
    private TextView tips;
    private Integer selectedIconRes;
    private Integer selectedTextColor;
    private Integer selectedTextSize;
    private Integer unselectedIconRes;
    private Integer unselectedTextColor;
    private Integer unselectedTextSize;

    public BottomNavigationItem(Context paramContext) {
        super(paramContext);
        init(paramContext);
    }

    private void init(Context paramContext) {
        this.context = paramContext;
        setGravity(Gravity.CENTER);
        View.inflate(paramContext, R.layout.bottom_navigation_item, this);
        this.icon = ((ImageView) findViewById(R.id.item_icon));
        this.icon.setVisibility(GONE);
        this.text = ((TextView) findViewById(R.id.item_text));
        this.text.setVisibility(GONE);
        this.tips = ((TextView) findViewById(R.id.item_tips));
        this.tips.setVisibility(GONE);
    }

    public int getLineCount() {
        return this.text.getLineCount();
    }

    public void setSelectedTextColor(Integer paramInteger) {
        this.selectedTextColor = paramInteger;
    }

    public void setSelectedTextSize(Integer paramInteger) {
        this.selectedTextSize = paramInteger;
    }

    public void setSelectedIconRes(Integer paramInteger) {
        this.selectedIconRes = paramInteger;
    }

    public void setUnselectedTextColor(Integer paramInteger) {
        this.unselectedTextColor = paramInteger;
    }

    public void setUnselectedTextSize(Integer paramInteger) {
        this.unselectedTextSize = paramInteger;
    }

    public void setUnselectedIconRes(Integer paramInteger) {
        this.unselectedIconRes = paramInteger;
    }

    /**
     * A null argument keeps the current value, and all three null skips the update. The icon's
     * parent must be a LinearLayout for this cast.
     */
    public void setIconLayout(Integer paramInteger1, Integer paramInteger2, Integer paramInteger3) {
        if ((paramInteger1 == null) && (paramInteger2 == null) && (paramInteger3 == null)) {
            return;
        }
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.icon.getLayoutParams();
        if (paramInteger1 != null) {
            // getDimension returns float pixels, which the cast truncates, e.g. 24.75 becomes 24.
            localLayoutParams.width = ((int) this.context.getResources().getDimension(paramInteger1));
        }
        if (paramInteger2 != null) {
            localLayoutParams.height = ((int) this.context.getResources().getDimension(paramInteger2));
        }
        if (paramInteger3 != null) {
            localLayoutParams.bottomMargin = ((int) this.context.getResources().getDimension(paramInteger3));
        }
        this.icon.setLayoutParams(localLayoutParams);
    }

    public void updateState(boolean paramBoolean) {
        // The icon is hidden only when neither resource is set. If only one state has a resource,
        // switching to the other state keeps the previous image showing.
        if ((this.selectedIconRes == null) && (this.unselectedIconRes == null)) {
            this.icon.setVisibility(GONE);
        } else if (paramBoolean) {
            if (this.selectedIconRes != null) {
                this.icon.setVisibility(VISIBLE);
                this.icon.setImageResource(this.selectedIconRes);
            }
        } else if (this.unselectedIconRes != null) {
            this.icon.setVisibility(VISIBLE);
            this.icon.setImageResource(this.unselectedIconRes);
        }
        // The label follows the same rule but is keyed on the colours, not the text or size.
        if ((this.selectedTextColor == null) && (this.unselectedTextColor == null)) {
            this.text.setVisibility(GONE);
        } else if (paramBoolean) {
            if (this.selectedTextColor != null) {
                this.text.setVisibility(VISIBLE);
                this.text.setTextColor(this.context.getColor(this.selectedTextColor));
            }
            // Text size is applied last, so this return skips nothing else; new steps belong above
            // it.
            if (this.selectedTextSize == null) {
                return;
            }
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the raw pixels from getDimension.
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

    /**
     * The label's parent must be a LinearLayout for this cast.
     */
    public void setTextHeight(Integer paramInteger) {
        if (paramInteger != null) {
            LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.text.getLayoutParams();
            localLayoutParams.height = ((int) this.context.getResources().getDimension(paramInteger));
            this.text.setLayoutParams(localLayoutParams);
        }
    }

    public void setTextRes(Integer paramInteger) {
        if (paramInteger != null) {
            this.text.setText(paramInteger);
        }
    }

    /**
     * Zero or negative counts hide the badge. The right margin grows with the digit count: 1–9
     * unit, 10–99 ten, 100–500 hundred. Above 500 it uses the max margin and a fixed string
     * instead of the number.
     */
    public void setTips(int paramInt) {
        if (paramInt <= 0) {
            this.tips.setVisibility(GONE);
        } else {
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) this.tips.getLayoutParams();
            int margin = R.dimen.navigation_tips_margin_right_unit;
            if (paramInt > 500) {
                margin = R.dimen.navigation_tips_margin_right_max;
            } else if (paramInt / 100 > 0) {
                margin = R.dimen.navigation_tips_margin_right_hun;
            } else if (paramInt / 10 > 0) {
                margin = R.dimen.navigation_tips_margin_right_ten;
            }
            localLayoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(getContext(), margin);
            this.tips.setLayoutParams(localLayoutParams);

            if(paramInt > 500) {
                this.tips.setText(R.string.navigation_tips);
            } else {
                this.tips.setText(String.valueOf(paramInt));
            }

            this.tips.setVisibility(VISIBLE);
        }
    }
}
