/*
 * Serialises a String array to JSON array text in element order, and a null array is rejected
 * through Preconditions.
 */
package app.util;

import org.json.JSONArray;

public class JsonUtils {

    public static String toJsonArray(String[] array) {
        Preconditions.checkNotNull(array, "Array is null.");

        final JSONArray jsonArray = new JSONArray();
        for (final String item : array) {
            jsonArray.put(item);
        }
        return jsonArray.toString();
    }
}
