package prefs;

import java.util.Map;

/**
 * Interface defining usage of shared preferences data. Typically backed by {@code SharedPreferences}.
 */
public interface PrefStore {
    int getInt(String key, int defValue);
    long getLong(String key, long defValue);
    String getString(String key, String defValue);
    boolean getBoolean(String key, boolean defValue);
    /**
     * The result contains every stored key, including the ones that record the bound account.
     */
    Map<String, ?> getAll();

    /**
     * Synchronous save. When returning, it's guaranteed the written data has been persisted.
     */
    void putLong(String key, long lValue);

    /**
     * Synchronous save. When returning, it's guaranteed the written data has been persisted.
     */
    void putBoolean(String key, boolean bValue);

    /**
     * Synchronous save. When returning, it's guaranteed the written data has been persisted.
     */
    void putInt(String key, int iValue);

    /**
     * Synchronous save. When returning, it's guaranteed the written data has been persisted.
     */
    void putString(String key, String val);

    /**
     * Writes all entries in a single commit. Each value must be a String, Integer, Long, Float,
     * Boolean or Set of Strings, or nothing is written.
     */
    void putAll(Map<String, Object> map);

    /**
     * Synchronous save. When returning, it's guaranteed the written data has been persisted.
     */
    void clear();
}
