/*
 * Converts one value from a JsonStreamReader into plain Java values, working depth first so that
 * nested objects and arrays are converted before they are stored in their parent.
 */
package app.store;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the next JSON value of a reader into plain Java values: objects become Maps (in document
 * order), arrays Lists, null null.
 */
public class JsonParser {

    /**
     * Reads exactly one value, so the reader is left positioned after it; peek can then show what
     * follows.
     */
    public static Object parse(JsonStreamReader reader) throws IOException {
        return toPlain(reader.nextValue());
    }

    private static Object toPlain(Object value) {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // LinkedHashMap keeps the keys in the order the JSONObject iterator returns them.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toPlain(object.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toPlain(array.opt(i)));
            }
            return list;
        }
        // JSONObject.NULL is how org.json represents a JSON null, so it becomes Java null;
        // strings, numbers and booleans are returned unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
