package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.cloud.file.CloudFileMeta;
import app.cloudutil.CloudConfig;
import com.xiaomi.cloud.CloudIdProvider;
import app.permission.PermissionHelper;
import app.permission.PrivacyPrefs;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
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

    /**
     * Starts the server if needed and signs a new user in as the system account; the host tells
     * the apps that the accounts changed, as Android does.
     */
    public static Account signIn(Context context) throws IOException {
        server();
        Robolectric.setupContentProvider(CloudIdProvider.class, CloudIdProvider.AUTHORITY);
        Account account = DriveAccounts.signIn(context, "user" + System.nanoTime());
        context.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    /**
     * Opens the main screen as a user who has already agreed to the privacy terms and granted the
     * permissions, and waits until its pages have loaded.
     */
    public static MiDriveFamilyActivity openMainScreen(Application app) throws InterruptedException {
        PrivacyPrefs.setPrivacyEnabled(app, true);
        shadowOf(app).grantPermissions(PermissionHelper.getPermissionNames(app));
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        MiDriveFamilyActivity activity = Robolectric.buildActivity(MiDriveFamilyActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Lets the main looper and the requests on background threads run for a while. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The names of a cloud folder's files and folders, in name order, as the server lists them. */
    public static List<String> serverNames(NetworkChecker checker, String folderId) throws Exception {
        List<String> names = new ArrayList<>();
        for (CloudFileMeta record : FileApi.getChildrenFileInfo(checker, folderId, "/", 1, 50, "", "NAME", "ALL").records) {
            names.add(record.getName());
        }
        return names;
    }
}
