package res;

import com.miui.newmidrive.R;

/**
 * The layouts overscroll.panel.SpringBackPanel inflates: the area above the list and the default
 * views of sheets that bring none.
 */
public final class Layouts {
    public static final int layout_sheet_content = R.layout.layout_sheet_content;
    public static final int layout_content = R.layout.layout_content;
    public static final int layout_stage_one = R.layout.layout_stage_one;
    public static final int layout_stage_two = R.layout.layout_stage_two;
    public static final int layout_stage_three = R.layout.layout_stage_three;
    public static final int layout_footer_default = R.layout.layout_footer_default;
}
