/*
 * Reads and commits lock on the wrapped store, so a commit's owner check, clear and write happen
 * as one step for readers. Callers pass the owner id with each read and set it on an editor
 * through the entry named by key.
 */
package member.status;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import prefs.AccountPrefs;

// Preferences whose values are only valid while the stored value under `key` matches the one passed in
public class PrefStore {

    public static class ValueMismatchException extends Exception {
        public ValueMismatchException(String s) {
            super(s);
        }
    }

    private final prefs.PrefStore store;
    private final String key;

    public PrefStore(Context context, String name, String key) {
        store = AccountPrefs.open(context, name);
        this.key = key;
    }

    /**
     * Two nulls count as a match. A stored "alice" with a passed "bob", or a stored null with
     * "bob", throws.
     */
    private void verifyValue(Object valueKey) throws ValueMismatchException {
        Object spValueKey = store.getAll().get(key);
        if ((spValueKey == null && valueKey != null) || (spValueKey != null && !spValueKey.equals(valueKey))) {
            throw new ValueMismatchException("Sp index=" + spValueKey + " and passed in " + valueKey);
        }
    }

    /**
     * On a mismatch this returns the default instead of throwing, so readers cannot tell "other
     * owner" from "missing".
     */
    private Object readValue(Object valueKey, String k, Object defValuel) {
        synchronized (store) {
            try {
                verifyValue(valueKey);
                return lookup(k, defValuel);
            } catch (ValueMismatchException e) {
                return defValuel;
            }
        }
    }

    /**
     * An absent entry and a stored null both yield the default.
     */
    private Object lookup(String k, Object defValuel) {
        Object v = store.getAll().get(k);
        return v != null ? v : defValuel;
    }

    public long getLong(Object valueKey, String k, long defValue) {
        // The cast expects a Long under k; a value of another type there throws
        // ClassCastException.
        return (Long) readValue(valueKey, k, defValue);
    }

    public String getString(Object valueKey, String k, String defValue) {
        return (String) readValue(valueKey, k, defValue);
    }

    public Editor edit() {
        return new Editor();
    }

    public String getKey() {
        return key;
    }


    /**
     * Changes collect in memory and reach the store only on commit. flushTo empties the map, so
     * the editor can be reused.
     */
    public class Editor {
        private Map<String, Object> modified = new HashMap<String, Object>();

        private Editor put(String k, Object valueKey) {
            synchronized (this) {
                modified.put(k, valueKey);
                return this;
            }
        }

        public Editor putLong(String k, long v) {
            return put(k, v);
        }

        public Editor putString(String k, String v) {
            return put(k, v);
        }

        private boolean flushTo(prefs.PrefStore store) {
            if (!modified.isEmpty()) {
                store.putAll(modified);
            }
            modified.clear();
            return true;
        }

        public boolean commit() {
            synchronized (store) {
                // If the changes don't include the owner entry, no check is made and the values
                // are written under whatever owner is stored.
                Object value = modified.get(key);
                if (modified.containsKey(key)) {
                    try {
                        verifyValue(value);
                    } catch (ValueMismatchException mme) {
                        // A different key value drops everything stored for the previous one
                        store.clear();
                    }
                }
                // Returns true in every case. After a clear, the new owner id is written together
                // with the other changes.
                return flushTo(store);
            }
        }
    }
}
