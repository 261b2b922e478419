/*
 * Holds process-wide static reporting settings: three e_2 handler slots, paused, debugging and
 * enabled flags, and a parameter provider, all read through static getters. buildParams converts
 * the provider's map into JSON on each call.
 */
package diagnostics;

import java.util.Map;

import org.json.JSONObject;

import app.cloudutil.JsonUtils;

import xcrash.e_2;

public class ReportConfig {

    private static boolean paused;
    private static e_2 fallbackHandler;

    private static boolean debugging;
    private static e_2 primaryHandler;

    private static e_2 secondaryHandler;

    private static ParamsProvider provider;

    private static boolean enabled = true;

    public static boolean isActive() {
        return !debugging;
    }

    /**
     * Supplies the key-value map that buildParams converts to JSON each time it is called.
     */
    public interface ParamsProvider {

        Map<String, Object> buildParams();
    }

    public static e_2 getFallbackHandler() {
        return fallbackHandler;
    }

    public static JSONObject buildParams() {
        JSONObject jsonProvided;
        // Yields null when no provider is set, when the map converts to null, or when the
        // resulting object has no keys, so callers get either a non-empty object or null.
        return provider != null && (jsonProvided = JsonUtils.toJson(provider.buildParams())) != null &&
                jsonProvided.length() != 0 ?
                jsonProvided : null;
    }

    public static e_2 getPrimaryHandler() {
        return primaryHandler;
    }

    public static e_2 getSecondaryHandler() {
        return secondaryHandler;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isPaused() {
        return paused;
    }
}
