/*
 * Builds cloud-service web page URLs for membership, trash and the main management page, each
 * tagged with the current locale, and opens them in the cloud service app's hybrid activity
 * through an explicit ACTION_VIEW intent that carries the URL as an extra. The membership URL
 * depends on two switches: a preview build returns a fixed address first, and otherwise a marker
 * file checked at class load selects the daily or production host. Every open method logs and
 * starts nothing when the context is null.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.io.File;

import app.cloudutil.BuildConfig;
import app.log.Logger;

public final class CloudHelper {

    /**
     * Read once when the class is initialised; creating or deleting the marker file later has no
     * effect until the process restarts.
     */
    private static final boolean useDailyServer = new File("/data/system/micloud_member_daily").exists();

    public static String getVipUrl(Context context, boolean autoSelect) {
        // Preview builds win over the daily switch and get a fixed URL with no locale or
        // autoSelect parameters.
        if (BuildConfig.isPreview) {
            return "http://preview.cloud.example/vip";
        }
        // Locale.toString gives forms such as "en_US", which go straight into the _locale
        // parameter.
        String locale = context.getResources().getConfiguration().locale.toString();
        if (useDailyServer) {
            // With autoSelect, the params value adds a JSON object asking for the default level
            // and a 12-month term.
            if (autoSelect) {
                return String.format("https://daily.cloud.example/vip?_locale=%s&source=Drive-App&params={\"autoSelect\":{\"level\":\"default\",\"month\":12}}", locale);
            } else {
                return String.format("https://daily.cloud.example/vip?_locale=%s&source=Drive-App", locale);
            }
        } else {
            if (autoSelect) {
                return String.format("https://cloud.example/vip?_locale=%s&source=Drive-App&params={\"autoSelect\":{\"level\":\"default\",\"month\":12}}", locale);
            } else {
                return String.format("https://cloud.example/vip?_locale=%s&source=Drive-App", locale);
            }
        }
    }

    private static String getTrashUrl(Context context) {
        // Always the production host: neither the preview flag nor the daily marker affects the
        // trash page.
        return String.format("https://cloud.example/mobile/drive/trash?_locale=%s", context.getResources().getConfiguration().locale.toString());
    }

    public static void openCloudManager(Context context) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // All three open methods target the same activity by explicit component and differ
            // only in the URL extra.
            intent.setComponent(new ComponentName("com.miui.cloudservice", "com.miui.cloudservice.ui.MiCloudHybridActivity"));
            intent.putExtra("com.miui.sdk.hybrid.extra.URL", String.format("https://cloud.example/?source=Drive-App&_locale=%s",
                    context.getResources().getConfiguration().locale.toString()));
            context.startActivity(intent);
        } else {
            Logger.error("CloudHelper", "Error getManageCloudDataIntent, no valid context to start HybridActivity.");
        }
    }

    public static void openMembership(Context context, boolean autoSelect) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName("com.miui.cloudservice", "com.miui.cloudservice.ui.MiCloudHybridActivity"));
            intent.putExtra("com.miui.sdk.hybrid.extra.URL", getVipUrl(context, autoSelect));
            context.startActivity(intent);
        } else {
            Logger.info("CloudHelper", "Error getMemeberShipIntent, no valid context to start HybridActivity.");
        }
    }

    public static void openTrash(Context context) {
        if (context != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setComponent(new ComponentName("com.miui.cloudservice", "com.miui.cloudservice.ui.MiCloudHybridActivity"));
            intent.putExtra("com.miui.sdk.hybrid.extra.URL", getTrashUrl(context));
            context.startActivity(intent);
        } else {
            Logger.info("CloudHelper", "Error getMemeberShipIntent, no valid context to start HybridActivity.");
        }
    }
}
