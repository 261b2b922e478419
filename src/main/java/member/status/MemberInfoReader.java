/*
 * Reads the cached membership tier name and level for an account from MemberPrefs storage.
 * Defaults are used when values are missing, belong to another user, or were saved for another
 * locale.
 */
package member.status;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import model.MemberInfo;

public class MemberInfoReader {

    public static MemberInfo readMemberInfo(Context context, Account account) {
        PrefStore prefs = MemberPrefs.prefs(context);
        // account.name is the owner key. If the store belongs to a different user, PrefStore
        // returns the defaults, and this yields "" and "None".
        String vipName = readVipName(prefs, account.name);
        String level = readLevel(prefs, account.name);
        return new MemberInfo(vipName, level);
    }

    private static String readLevel(PrefStore store, String key) {
        String level = store.getString(key, "pref_member_level", null);
        // Both a null and an empty stored level become "None".
        if (TextUtils.isEmpty(level)) {
            level = "None";
        }
        return level;
    }

    // The stored name is only used if it was saved for the current locale
    private static String readVipName(PrefStore store, String key) {
        String vipNameLanguage = store.getString(key, "pref_member_vip_name_language", null);
        String locale = Locale.getDefault().toString();

        String vipName = store.getString(key, "pref_member_vipname", null);
        // A name saved under en_US gives "" once the locale becomes zh_CN, until a query saves it
        // again.
        return TextUtils.equals(vipNameLanguage, locale) && !TextUtils.isEmpty(vipName) ? vipName : "";
    }
}
