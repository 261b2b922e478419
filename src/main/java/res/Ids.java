package res;

import com.miui.newmidrive.R;

/**
 * The view ids overscroll.panel.SpringBackPanel looks up in its layouts.
 */
public final class Ids {
    public static final int container = R.id.container;
}
