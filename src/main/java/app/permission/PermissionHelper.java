/*
 * Gathers permission checks, permission dialogs and the data for an external permission
 * declaration page. Which permissions count depends on the SDK level: from 33 up it is the media
 * read permissions plus notification posting, and below 33 the external storage pair. The static
 * lists are filled once when the class loads, while getPermissionDescMap is rebuilt with localized
 * text on each call and feeds getPermissionNames, getDeniedPermissions and
 * getPermissionDescriptions. startNecessaryPermissionPage packs permission groups, matching
 * descriptions and locale-based agreement and privacy links into one intent.
 */
package app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.ArraySet;

import androidx.core.content.ContextCompat;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.config.FeatureFlags;
import device.DeviceInfoHelper;
import app.log.Logger;
import app.util.ResourceHelper;
import miuix.appcompat.app.AlertDialog;

public class PermissionHelper {
    /**
     * runtimePermissions drives hasRequiredPermissions. storagePermissions is empty from SDK 33
     * up, so removeStoragePermissions removes nothing there.
     */
    private static final List<String> runtimePermissions = new ArrayList<>();
    private static final List<String> storagePermissions = new ArrayList<>();
    /**
     * The format is public and non-final, so it can be replaced at run time; its single %s
     * receives getLocaleString.
     */
    public static String userAgreementUrlFormat = "https://drive.example/drive/tos/%s/";

    static {
        if (Build.VERSION.SDK_INT >= 33) {
            runtimePermissions.add("android.permission.READ_MEDIA_IMAGES");
            runtimePermissions.add("android.permission.READ_MEDIA_VIDEO");
            runtimePermissions.add("android.permission.READ_MEDIA_AUDIO");
        } else {
            runtimePermissions.add("android.permission.READ_EXTERNAL_STORAGE");
            runtimePermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            storagePermissions.add("android.permission.READ_EXTERNAL_STORAGE");
        }
    }

    public static boolean hasNotificationPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Notification posting needs a runtime grant only from SDK 33, so older levels always
            // report true; 0 is PERMISSION_GRANTED.
            return ContextCompat.checkSelfPermission(context, "android.permission.POST_NOTIFICATIONS") == 0;
        }
        return true;
    }

    public static boolean hasRequiredPermissions(Context context) {
        // The check stops at the first permission not granted.
        for (String permission : runtimePermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != 0) {
                return false;
            }
        }
        return true;
    }

    public static AlertDialog.Builder createManualPermissionDialog(Activity activity, String rationale) {
        // The rationale is formatted into the manual-grant message. The builder is returned
        // non-cancelable and not yet shown, so the caller adds buttons and shows it.
        String message = activity.getString(R.string.request_permission_manual_desc, rationale);
        return new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.request_permission_manual_title)
                .setMessage(message);
    }

    public static AlertDialog.Builder createPermissionDialog(Context context) {
        // Picks a message with or without the phone-state permission, depending on
        // DeviceInfoHelper.
        int messageResId = DeviceInfoHelper.isPhoneStateNotRequired(context)
                ? R.string.request_permission_content
                : R.string.request_permission_content_with_phone_state;
        return new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.request_permission_title)
                .setMessage(context.getString(messageResId));
    }

    /**
     * Mutates the map it was given and returns that same map.
     */
    public static Map<String, String> removeStoragePermissions(Map<String, String> permissionMap) {
        for (String permission : storagePermissions) {
            permissionMap.remove(permission);
        }
        return permissionMap;
    }

    private static String[] buildRuntimePermissions(boolean isCwaSupported) {
        // GET_ACCOUNTS always comes first. buildRuntimePermissionDescs adds its entries under the
        // same condition and in the same order, so the two arrays line up index by index, and a
        // change here needs the matching change there.
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.GET_ACCOUNTS");
        // Media groups are used only when the SDK is 33 or higher and the security app version
        // check passed; otherwise the storage group is used.
        if (Build.VERSION.SDK_INT < 33 || !isCwaSupported) {
            permissions.add("android.permission-group.STORAGE");
        } else {
            permissions.add("android.permission-group.READ_MEDIA_VISUAL");
            permissions.add("android.permission-group.READ_MEDIA_AURAL");
        }
        return permissions.toArray(new String[0]);
    }

    private static String[] buildRuntimePermissionDescs(Activity activity, boolean isCwaSupported) {
        List<String> permissionDescs = new ArrayList<>();
        permissionDescs.add(activity.getResources()
                .getString(R.string.request_permission_account_state));
        if (Build.VERSION.SDK_INT < 33 || !isCwaSupported) {
            permissionDescs.add(activity.getResources()
                    .getString(R.string.request_permission_external_storage_desc));
        } else {
            permissionDescs.add(activity.getResources()
                    .getString(R.string.request_permission_read_media_visual));
            permissionDescs.add(activity.getResources()
                    .getString(R.string.request_permission_read_media_aural));
        }
        return permissionDescs.toArray(new String[0]);
    }

    public static String getPermissionDescriptions(Context context, String[] permissions) {
        Map<String, String> permissionMap = removeStoragePermissions(getPermissionDescMap(context));
        // ArraySet drops duplicate descriptions and does not keep insertion order. For example,
        // below SDK 33 a request for both storage permissions finds only WRITE in the map after
        // removal, so one description is joined.
        Set<Object> descriptions = new ArraySet<>();
        for (String permission : permissions) {
            // Permissions without an entry, such as GET_ACCOUNTS, are skipped.
            if (permissionMap.containsKey(permission)) {
                descriptions.add(permissionMap.get(permission));
            }
        }
        return TextUtils.join(", ", descriptions.toArray());
    }

    public static String getPrivacyPolicyUrl() {
        String url = String.format("https://privacy.example/CloudDrive/%s/", getLocaleString());
        Logger.info(url);
        return url;
    }

    public static Map<String, String> getPermissionDescMap(Context context) {
        // LinkedHashMap keeps this insertion order, which getPermissionNames passes on. Below SDK
        // 33 both storage permissions share one description string.
        Map<String, String> permissionMap = new LinkedHashMap<>();
        if (Build.VERSION.SDK_INT >= 33) {
            permissionMap.put("android.permission.READ_MEDIA_IMAGES",
                    context.getResources().getString(R.string.request_permission_read_media_image));
            permissionMap.put("android.permission.READ_MEDIA_VIDEO",
                    context.getResources().getString(R.string.request_permission_read_media_video));
            permissionMap.put("android.permission.READ_MEDIA_AUDIO",
                    context.getResources().getString(R.string.request_permission_read_media_audio));
            permissionMap.put("android.permission.POST_NOTIFICATIONS",
                    context.getResources().getString(R.string.request_permission_post_notification));
        } else {
            permissionMap.put("android.permission.READ_EXTERNAL_STORAGE",
                    context.getResources().getString(R.string.request_permission_external_storage));
            permissionMap.put("android.permission.WRITE_EXTERNAL_STORAGE",
                    context.getResources().getString(R.string.request_permission_external_storage));
        }
        return permissionMap;
    }

    public static String[] getPermissionNames(Context context) {
        Map<String, String> keys = getPermissionDescMap(context);
        List<String> permissions = new ArrayList<>(keys.keySet());
        return permissions.toArray(new String[0]);
    }

    // Whether the installed security center is new enough to declare the media permission groups.
    private static boolean isSecurityCenterSupported(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.miui.securitycenter", 0);
            // Beta builds require a higher minimum versionCode than release builds, and a missing
            // package counts as unsupported.
            if (FeatureFlags.isBetaBuild) {
                return packageInfo.versionCode >= 40010746;
            }
            return packageInfo.versionCode >= 40000746;
        } catch (PackageManager.NameNotFoundException error) {
            Logger.error("security center name not found.");
            return false;
        }
    }

    public static String[] getDeniedPermissions(Context context) {
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : getPermissionNames(context)) {
            // -1 is PERMISSION_DENIED. The check covers every key of the description map, so from
            // SDK 33 up it includes notification posting.
            if (ContextCompat.checkSelfPermission(context, permission) == -1) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[0]);
    }

    // Locale string without the script part that follows '#'.
    private static String getLocaleString() {
        String locale = Locale.getDefault().toString();
        // Locale.toString appends a script after '#', as in zh_CN_#Hans. Cutting at '#' gives
        // zh_CN_, and dropping the trailing underscore gives zh_CN.
        if (locale.contains("#")) {
            locale = locale.substring(0, locale.indexOf("#"));
            if (locale.endsWith("_")) {
                locale = locale.substring(0, locale.length() - 1);
            }
        }
        return locale;
    }

    public static String getUserAgreementUrl() {
        String url = String.format(userAgreementUrlFormat, getLocaleString());
        Logger.info(url);
        return url;
    }

    public static void openAppDetails(Activity activity) {
        // Opens the system details page of this activity's component for the current user.
        LauncherApps launcherApps = (LauncherApps) activity.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        launcherApps.startAppDetailsActivity(activity.getComponentName(), Process.myUserHandle(), null, null);
    }

    public static boolean startNecessaryPermissionPage(Activity activity) {
        Logger.info("startNecessaryPermissionPage");
        Intent permissionPageIntent = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE");
        permissionPageIntent.setPackage("com.miui.securitycenter");
        // If no activity in the target package handles the action, the method returns false and
        // starts nothing.
        List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(permissionPageIntent, 0);
        if (activities.size() == 0) {
            Logger.error("startPermissionPage: miui security center not support.");
            return false;
        }
        // One version check decides both arrays, so the permission groups and their descriptions
        // stay in step.
        boolean isCwaSupported = isSecurityCenterSupported(activity);
        String[] runtimePermissions = buildRuntimePermissions(isCwaSupported);
        String[] permissionDescriptions = buildRuntimePermissionDescs(activity, isCwaSupported);
        permissionPageIntent.putExtra("app_name", ResourceHelper.getString(activity, R.string.app_name));
        permissionPageIntent.putExtra("main_purpose", ResourceHelper.getString(activity, R.string.app_function));
        permissionPageIntent.putExtra("use_network", true);
        permissionPageIntent.putExtra("mandatory_permission", true);
        permissionPageIntent.putExtra("runtime_perm", runtimePermissions);
        permissionPageIntent.putExtra("runtime_perm_desc", permissionDescriptions);
        permissionPageIntent.putExtra("user_agreement", getUserAgreementUrl());
        permissionPageIntent.putExtra("privacy_policy", getPrivacyPolicyUrl());
        // The result comes back to onActivityResult with request code 128; returning true only
        // means the page was launched.
        activity.startActivityForResult(permissionPageIntent, 128);
        return true;
    }
}
