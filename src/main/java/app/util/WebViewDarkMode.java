/*
 * Matches a WebView's darkening to the system night mode; below API 29 the settings are left
 * unchanged.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewDarkMode {

    public static void applyForceDark(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // force dark in night mode, otherwise let the page decide.
            settings.setForceDark(isNightMode(context) ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_AUTO);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // allow algorithmic darkening of web content.
                settings.setAlgorithmicDarkeningAllowed(true);
            }
        }
    }

    /**
     * Masks out the night bits of uiMode so the UI-mode type bits do not affect the comparison; an
     * undefined night mode counts as not night.
     */
    private static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
