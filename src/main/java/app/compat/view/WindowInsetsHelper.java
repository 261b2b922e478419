package app.compat.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingChildHelper;

public class WindowInsetsHelper extends NestedScrollingChildHelper {

    @NonNull
    public static NestedScrollingChildHelper wrap(@NonNull View view) {
        return new NestedScrollingChildHelper(view);
    }

    /**
     * Protected; wrap returns a plain NestedScrollingChildHelper rather than this subclass.
     */
    protected WindowInsetsHelper() {
        super(null);
    }
}
