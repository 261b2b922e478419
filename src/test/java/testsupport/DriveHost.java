package testsupport;

import android.accounts.Account;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.cloudutil.CloudConfig;
import drive.server.DriveAccounts;
import drive.server.DriveServer;

/**
 * The host around the app under Robolectric: one stand-in drive server on a loopback port for the
 * whole run, the app's server setting pointed at it, and the signed-in system account.
 */
public final class DriveHost {

    private DriveHost() {
    }

    /** Starts the server once per run; later calls return its URL. */
    public static synchronized String server() throws IOException {
        String url = System.getProperty(CloudConfig.SERVER_URL_PROPERTY);
        if (url == null) {
            File dir = Files.createTempDirectory("drive-server").toFile();
            url = DriveServer.start(dir);
            System.setProperty(CloudConfig.SERVER_URL_PROPERTY, url);
        }
        return url;
    }

    /** Starts the server if needed and signs a new user in as the system account. */
    public static Account signIn(Context context) throws IOException {
        server();
        return DriveAccounts.signIn(context, "user" + System.nanoTime());
    }
}
