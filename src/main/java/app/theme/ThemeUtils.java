package app.theme;

import android.content.Context;
import android.content.res.Configuration;

public class ThemeUtils {

    /**
     * True when the current configuration is in night mode.
     */
    public static boolean isDarkMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
