package app.compat.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.l_2;

public class WindowInsetsHelper extends l_2 {

    @NonNull
    public static l_2 wrap(@NonNull View view) {
        return new l_2(view);
    }

    /**
     * Protected; wrap returns a plain l_2 rather than this subclass.
     */
    protected WindowInsetsHelper() {
        super(null);
    }
}
