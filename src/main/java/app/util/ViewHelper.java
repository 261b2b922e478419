package app.util;

import android.view.View;

public class ViewHelper {

    /**
     * For a row that opens nothing on a tap: it shows no press feedback and takes no clicks.
     */
    public static void setup(View view) {
        view.setBackground(null);
        view.setClickable(false);
    }
}
