/*
 * Deduplicates strings built from char ranges using a fixed 512-slot table that holds one string
 * per slot. A hit returns the stored instance. A miss or a collision replaces the slot with a new
 * string, so older entries get evicted and equal ranges can yield different instances over time.
 */
package app.store;

public final class StringInterner {
    private final String[] table;

    private static boolean regionEquals(String string, char[] chars, int start, int length) {
        if (string.length() != length) {
            return false;
        }
        for (int i = 0; i < length; ++i) {
            if (chars[start + i] != string.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    public StringInterner() {
        table = new String[512];
    }

    public String intern(char[] chars, int start, int length) {
        int hashCode = 0;
        for (int i = start, end = start + length; i < end; ++i) {
            hashCode = hashCode * 31 + chars[i];
        }
        // Spread the high bits of the hash into the low bits used for the index.
        hashCode ^= (hashCode >>> 20) ^ (hashCode >>> 12);
        hashCode ^= (hashCode >>> 7) ^ (hashCode >>> 4);
        // The table length is a power of two, so masking with length minus 1 gives a slot in
        // 0..511.
        int index = hashCode & (table.length - 1);
        final String prev = table[index];
        // regionEquals compares lengths first, so a colliding string of another length fails
        // without a character scan.
        if (prev != null && regionEquals(prev, chars, start, length)) {
            return prev;
        }
        return table[index] = new String(chars, start, length);
    }
}
