/*
 * Keeps member-status data in one PrefStore owned by the user id under "pref_user_id": the last
 * query times for member info and quota, the localized tier name with its locale, and the level.
 * Each write also records the caller's key as owner. Writing for a new user therefore clears the
 * previous user's values, and reads for any other user return defaults.
 */
package member.status;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.newmidrive.R;

import model.MemberInfo;

public class MemberPrefs {

    /**
     * Committing the owner key with the timestamp ties the time to this user. If another user
     * owned the store, its data is wiped first.
     */
    public static void setLastMemberQueryTime(Context context, String key, long ms) {
        prefs(context).edit()
                .putLong("pref_last_query_member_info_rtc_ms", ms)
                .putString("pref_user_id", key)
                .commit();
    }

    public static long getLastMemberQueryTime(Context context, String key, long defValue) {
        return prefs(context)
                .getLong(key, "pref_last_query_member_info_rtc_ms", defValue);
    }

    public static void setLastCloudQuotaQueryTime(Context context, String key, long ms) {
        prefs(context).edit()
                .putLong("pref_last_query_cloud_quota_rtc_ms", ms)
                .putString("pref_user_id", key)
                .commit();
    }

    public static long getLastCloudQuotaQueryTime(Context context, String key, long defValue) {
        return prefs(context)
                .getLong(key, "pref_last_query_cloud_quota_rtc_ms", defValue);
    }

    /**
     * Each call builds a fresh wrapper over the store AccountPrefs opens, so no editor state
     * carries over between calls.
     */
    public static PrefStore prefs(Context context) {
        return new PrefStore(context, "member_status_query_pref", "pref_user_id");
    }

    public static void saveMemberInfo(Context context, String key, MemberInfo memberInfo, String localeString) {
        PrefStore prefs = prefs(context);
        PrefStore.Editor pEditor = prefs.edit();

        String vipName = memberInfo.name;
        // True whenever the server sent a non-empty name, whether or not it differs from the
        // stored one. The broadcast goes out before the commit below.
        boolean vipNameChanged = !TextUtils.isEmpty(vipName);
        if (vipNameChanged) {
            pEditor.putString("pref_member_vipname", localizeVipName(context, vipName));
            pEditor.putString("pref_member_vip_name_language", localeString);

            Intent i = new Intent("com.xiaomi.action.MICLOUD_STATUS_INFO_CHANGED");
            i.putExtra("extra_micloud_member_status", vipNameChanged);
            context.sendBroadcast(i);
        }

        String level = memberInfo.level;
        if (!TextUtils.isEmpty(level)) {
            String oldLevel = prefs.getString(key, "pref_member_level", null);
            // An unchanged level is not put again, and an empty level from the server leaves the
            // stored one as it is.
            if (!TextUtils.equals(oldLevel, level)) {
                pEditor.putString("pref_member_level", level);
            }
        }

        // prefs.getKey() is "pref_user_id", so this records the owner just as the time setters do.
        pEditor.putString(prefs.getKey(), key);
        pEditor.commit();
    }

    /**
     * Maps known server tier names to localized strings, and any other name is stored unchanged. r
     * stays 0 to mark no match, since a valid resource id is never 0.
     */
    private static String localizeVipName(Context context, String name) {
        int r = 0;
        switch (name) {
            case "Free":
                r = R.string.member_menu_vipname_free;
                break;
            case "Premium":
                r = R.string.member_menu_vipname_premium;
                break;
            case "Ultra":
                r = R.string.member_menu_vipname_ultra;
                break;
            case "Mega":
                r = R.string.member_menu_vipname_mega;
                break;
            case "Extend Package":
                r = R.string.member_menu_vipname_extend_package;
                break;
            default:
                break;
        }
        return r != 0 ? context.getString(r) : name;
    }
}
