/*
 * Builds a new mutable map with a single "backend" entry that holds the flag as the text "true" or
 * "false".
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class BackendParams {
    public static Map<String, String> createBackendParams(boolean backend) {
        HashMap map = new HashMap();
        map.put("backend", String.valueOf(backend));
        return map;
    }
}
