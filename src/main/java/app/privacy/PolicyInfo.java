/*
 * Holds a policy's name, version and string translations and converts them to and from JSON text.
 * parse and fromJson both delegate to parseJson: parse wraps a JSONException in
 * IllegalStateException, while fromJson lets the caller handle it. toJson writes the same three
 * keys that parseJson reads, so toJson().toString() can be passed back to parse.
 */
package app.privacy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyInfo {
    public final String policyName;
    public final String version;
    /**
     * Stored as passed in; the constructor makes no copy.
     */
    public final Map<String, String> translations;

    public PolicyInfo(String policyName, String version, Map<String, String> translations) {
        this.policyName = policyName;
        this.version = version;
        this.translations = translations;
    }

    public static PolicyInfo parse(String json) {
        try {
            return parseJson(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static PolicyInfo fromJson(String json) throws JSONException {
        return parseJson(json);
    }

    private static PolicyInfo parseJson(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        String policyName = obj.getString("policyName");
        String version = obj.getString("version");
        Map<String, String> translations = new HashMap<>();
        // The "translation" key is optional: when it is missing or not an object, the map stays
        // empty rather than failing the parse.
        JSONObject translationsObj = obj.optJSONObject("translation");
        if (translationsObj != null) {
            Iterator<String> keys = translationsObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every key in the object becomes one map entry, keyed by the same name.
                String value = translationsObj.getString(key);
                translations.put(key, value);
            }
        }

        return new PolicyInfo(policyName, version, translations);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("policyName", policyName);
            json.put("version", version);
            JSONObject translationObj = new JSONObject();
            for (Map.Entry<String, String> entry : translations.entrySet()) {
                translationObj.put(entry.getKey(), entry.getValue());
            }
            // An empty map still writes an empty "translation" object, which parses back to an
            // empty map.
            json.put("translation", translationObj);
            return json;
        } catch (JSONException e) {
            // should not happen
            throw new IllegalStateException(e);
        }
    }
}
