/*
 * Converts between org.json objects and plain Java maps and lists, with toMap recursing through
 * toJavaObject for every nested value.
 */
package app.cloudutil;

import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    public JsonUtils() {
    }

    /**
     * Objects become maps and arrays become ArrayLists converted element by element.
     * JSONObject.NULL becomes null, and any other value passes through unchanged. For example,
     * {"a":[1,{"b":null}]} becomes a map whose "a" entry is the list [1, {b=null}].
     */
    private static Object toJavaObject(Object obj) {
        if (obj instanceof JSONObject) {
            return toMap((JSONObject) obj);
        } else if (obj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) obj;
            int length = jsonArray.length();
            List<Object> javaList = new ArrayList<>();

            for (int i = 0; i < length; ++i) {
                Object valueObject = jsonArray.opt(i);
                javaList.add(toJavaObject(valueObject));
            }

            return javaList;
        } else {
            return obj == JSONObject.NULL ? null : obj;
        }
    }

    public static Map<String, Object> toMap(JSONObject json) {
        // A null input gives null rather than an empty map.
        if (json == null) {
            return null;
        } else {
            ArrayMap<String, Object> map = new ArrayMap();
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object valueObject = json.opt(key);
                map.put(key, toJavaObject(valueObject));
            }

            return map;
        }
    }

    /**
     * The reverse of toMap: null for a null map, nested maps and collections become JSON values.
     */
    public static JSONObject toJson(Map<String, Object> map) {
        return map == null ? null : new JSONObject(map);
    }
}
