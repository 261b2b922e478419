package startup;

import android.app.Application;

/**
 * The last start-up step of MiDriveApp.onCreate, after every component is initialised. Nothing is
 * left to set up at that point on the hosts this app runs on.
 */
public class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Application app) {
    }
}
