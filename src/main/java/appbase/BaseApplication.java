package appbase;

import android.app.Application;

/**
 * The application base that MiDriveApp extends.
 */
public class BaseApplication extends Application {
}
