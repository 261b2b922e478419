/*
 * Adds a home-screen shortcut that opens the launcher activity, and checks whether such a shortcut
 * already exists. createShortcut uses the pinned-shortcut API on Android O and later, and the
 * install-shortcut broadcast on earlier releases; both paths take their launch intent from
 * createLauncherIntent. hasFavoriteShortcut stands apart and queries a launcher's favorites
 * provider.
 */
package app.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;
import app.log.Logger;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import app.io.IoUtils;

public class ShortcutHelper {
    /**
     * Uses the same MAIN action and LAUNCHER category as a launcher icon, aimed at the activity
     * class set below.
     */
    private static Intent createLauncherIntent(Context ctx) {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(67108864);
        intent.setClass(ctx, MiDriveFamilyActivity.class);
        return intent;
    }

    public static void createShortcut(Context ctx) {
        Logger.debug("create shortcut");
        // Only IllegalStateException is caught, around both paths, and it is logged rather than
        // rethrown; any other exception reaches the caller.
        try {
            if (androidx.core.os.BuildCompat.isAtLeastO()) {
                createPinnedShortcut(ctx);
            } else {
                createLegacyShortcut(ctx);
            }
        } catch (IllegalStateException e) {
            Logger.error("failed to create shortcut for %s, probably app is not foreground", e);
        }
    }

    private static void createPinnedShortcut(Context ctx) {
        // The shortcut id is a fixed string, so every call describes the same shortcut.
        ShortcutInfoCompat.Builder builder = new ShortcutInfoCompat.Builder(ctx, "newmidrive_shortcutId");
        builder.setIcon(IconCompat.createWithResource(ctx, R.drawable.shortcut_icon));
        builder.setShortLabel(ctx.getString(R.string.app_name));
        builder.setActivity(getLauncherComponent(ctx));
        builder.setIntent(createLauncherIntent(ctx));
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
            // The boolean result is only logged, and the null callback means nothing is notified
            // when the user accepts the pin.
            Logger.debug("request pin shortcut result :" + ShortcutManagerCompat.requestPinShortcut(ctx, builder.build(), null));
            return;
        }
        Logger.debug("request pin shortcut not supported");
    }

    private static void createLegacyShortcut(Context ctx) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra("duplicate", false);
        if (FeatureFlagUtils.isFeatureEnabled()) {
            // The name extra is a resource-reference string when
            // FeatureFlagUtils.isFeatureEnabled() is true, and the raw int resource id otherwise.
            intent.putExtra("android.intent.extra.shortcut.NAME", "com.miui.newmidrive:string/app_name");
        } else {
            intent.putExtra("android.intent.extra.shortcut.NAME", R.string.app_name);
        }
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(ctx, R.drawable.shortcut_icon));
        intent.putExtra("android.intent.extra.shortcut.INTENT", createLauncherIntent(ctx));
        ctx.sendBroadcast(intent);
    }

    private static ComponentName getLauncherComponent(Context ctx) {
        return new ComponentName(ctx, MiDriveFamilyActivity.class);
    }

    // Asks the launcher's favorites provider whether an icon of this package exists.
    public static boolean hasFavoriteShortcut(Context context) {
        Uri uri = Uri.parse("content://com.miui.home.launcher.settings/favorites");
        Cursor cursor = null;
        try {
            String packageName = context.getPackageName();
            ContentResolver contentResolver = context.getContentResolver();
            String[] strArr = {"iconPackage"};
            // Returns true only when at least one row has an iconPackage equal to this app's
            // package; a null cursor gives false.
            cursor = contentResolver.query(uri, strArr, "iconPackage=?", new String[]{packageName}, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            // Runs even when the query throws, so the cursor is released, but the exception still
            // propagates.
            IoUtils.closeQuietly(cursor);
        }
    }
}
