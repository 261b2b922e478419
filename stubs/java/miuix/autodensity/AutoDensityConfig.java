// Stand-in for the vendor UI library miuix (not served): the automatic screen density.
package miuix.autodensity;

import android.app.Application;

public class AutoDensityConfig {

    /**
     * Sets the application up for the automatic density. This stand-in keeps the display's own
     * density for every screen, so there is nothing to set.
     */
    public static void init(Application application) {
    }
}
