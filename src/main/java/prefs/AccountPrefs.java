/*
 * Opens named SharedPreferences files through a PrefStore whose every read and write first
 * compares the account stored in the file with the one AppConfig reports as current. The first
 * account seen has its name and type written into the file. When a different account is seen, the
 * whole file is cleared and the new account recorded, so values saved under one account are gone
 * at the first access after another becomes current. If no current account is known, the file is
 * used as it is. Each file name maps to one lock shared by every store opened for that name, and
 * writes commit synchronously.
 */
package prefs;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import appconfig.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Shared preferences bound to the current account. Before every access the stored account is
 * compared with the current one; if they differ, the preferences are cleared and the current
 * account is stored.
 */
public class AccountPrefs {
    /**
     * Maps a file name to its lock object; it is only touched inside the synchronized getLock, and
     * entries are never removed.
     */
    private static final Map<String,Object> cache = new HashMap<>();

    /**
     * Every store method calls this first while holding the file's lock, so the account check, any
     * rewrite and the following access happen as one step.
     */
    private static void syncAccount(SharedPreferences prefs) {
        final Account accountSaved = readAccount(prefs);
        final Account accountReq = AppConfig.getInstance().getAccount();
        // With no current account, the file is left as it is, whatever account it holds.
        if (accountReq == null) return;
        if (accountSaved == null) {
            prefs.edit()
                    .putString("account_name", accountReq.name)
                    .putString("account_type", accountReq.type)
                    .commit();
        } else if (!accountSaved.equals(accountReq)) {
            // clear() drops every key, including the old account entries, and the new account is
            // written in the same commit.
            prefs.edit()
                    .clear()
                    .putString("account_name", accountReq.name)
                    .putString("account_type", accountReq.type)
                    .commit();
        }
    }

    public static PrefStore open(final Context context,  final String spName) {
        if (context == null) throw new IllegalArgumentException("context == null");
        if (TextUtils.isEmpty(spName)) throw new IllegalArgumentException("spName can not be empty");
        return new PrefStore() {
            // Both values are made once per store, and the lock is shared with every store opened
            // under the same name, even from a different context.
            private final SharedPreferences preferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            private final Object lock = getLock(spName);

            @Override
            public int getInt(String key, int defValue) {
                synchronized (lock) {
                    syncAccount(preferences);
                    return preferences.getInt(key, defValue);
                }
            }

            @Override
            public void putString(String key, String val) {
                synchronized (lock) {
                    syncAccount(preferences);
                    preferences.edit().putString(key, val).commit();
                }
            }

            @Override
            public long getLong(String key, long defValue) {
                synchronized (lock) {
                    syncAccount(preferences);
                    return preferences.getLong(key, defValue);
                }
            }

            @Override
            public void clear() {
                synchronized (lock) {
                    syncAccount(preferences);
                    // This also removes account_name and account_type, so the next access finds no
                    // stored account and writes the current one again.
                    preferences.edit().clear().commit();
                }
            }

            @Override
            public boolean getBoolean(String key, boolean defValue) {
                synchronized (lock) {
                    syncAccount(preferences);
                    return preferences.getBoolean(key, defValue);
                }
            }

            @Override
            public Map<String, ?> getAll() {
                synchronized (lock) {
                    syncAccount(preferences);
                    // The returned map includes the account_name and account_type entries kept for
                    // the check.
                    return preferences.getAll();
                }
            }

            @Override
            public void putLong(String key, long lValue) {
                synchronized (lock) {
                    syncAccount(preferences);
                    preferences.edit().putLong(key, lValue).commit();
                }
            }

            @Override
            public String getString(String key, String defValue) {
                synchronized (lock) {
                    syncAccount(preferences);
                    return preferences.getString(key, defValue);
                }
            }

            @Override
            public void putBoolean(String key, boolean bValue) {
                synchronized (lock) {
                    syncAccount(preferences);
                    preferences.edit().putBoolean(key, bValue).commit();
                }
            }

            @Override
            public void putInt(String key, int iValue) {
                synchronized (lock) {
                    syncAccount(preferences);
                    preferences.edit().putInt(key, iValue).commit();
                }
            }

            @Override
            public void putAll(Map<String, Object> map) {
                synchronized (lock) {
                    syncAccount(preferences);
                    SharedPreferences.Editor editor = preferences.edit();
                    // An unsupported or null value throws before commit, so none of the map's
                    // entries are saved. Sets are stored as string sets without checking their
                    // elements.
                    for (Map.Entry<String,Object> entry : map.entrySet()) {
                        String key = entry.getKey();
                        Object val = entry.getValue();
                        if (val instanceof String) {
                            editor.putString(key, (String) val);
                        } else if (val instanceof Integer) {
                            editor.putInt(key, (Integer) val);
                        } else if (val instanceof Long) {
                            editor.putLong(key, (Long) val);
                        } else if (val instanceof Float) {
                            editor.putFloat(key, (Float) val);
                        } else if (val instanceof Boolean) {
                            editor.putBoolean(key, (Boolean) val);
                        } else if (val instanceof Set<?>) {
                            editor.putStringSet(key, (Set<String>) val);
                        } else {
                            throw new IllegalArgumentException("unknown shared preferences value: " + val);
                        }
                    }
                    editor.commit();
                }
            }
        };
    }


    private static Account readAccount(SharedPreferences prefs) {
        final String name = prefs.getString("account_name", "");
        final String type = prefs.getString("account_type", "");
        // A missing or empty name or type counts as no stored account, which makes syncAccount
        // write the current one.
        return TextUtils.isEmpty(name) || TextUtils.isEmpty(type)
                ? null
                : new Account(name, type);
    }

    /**
     * Static synchronized, so two threads opening the same name get the same lock object.
     */
    private static synchronized Object getLock(String name) {
        if (!cache.containsKey(name)) {
            cache.put(name, new Object());
        }
        return cache.get(name);
    }
}
