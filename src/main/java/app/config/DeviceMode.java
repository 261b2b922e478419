/*
 * Picks the label "PAD" for beta builds and "APP" otherwise, once at class load.
 */
package app.config;

public class DeviceMode {
    public static final String label = FeatureFlags.isBetaBuild ? "PAD" : "APP";
}
