// Stand-in for the stats SDK's tracker (com.xiaomi.onetrack.OneTrack). It sends nothing: each
// event is kept locally, appended as one JSON line to files/onetrack/events.log in the app's
// storage (and logged when debug mode is on).
package com.xiaomi.onetrack;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

public class OneTrack {
    private static final String TAG = "OneTrack";

    public enum Mode {
        APP
    }

    private static volatile boolean debugMode;
    private static volatile boolean accessNetworkEnabled;

    private final Configuration configuration;
    private final File eventFile;

    private OneTrack(Context context, Configuration configuration) {
        this.configuration = configuration;
        this.eventFile = new File(new File(context.getFilesDir(), "onetrack"), "events.log");
    }

    public static OneTrack createInstance(Context context, Configuration configuration) {
        return new OneTrack(context, configuration);
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Recorded with each event; nothing goes over the network either way. */
    public static void setAccessNetworkEnable(Context context, boolean enable) {
        accessNetworkEnabled = enable;
    }

    public void track(String eventName, Map<String, Object> params) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("app_id", configuration.appId);
            event.put("channel", configuration.channel);
            event.put("mode", String.valueOf(configuration.mode));
            event.put("network_enabled", accessNetworkEnabled);
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    event.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
        } catch (org.json.JSONException e) {
            Log.w(TAG, "bad event " + eventName, e);
            return;
        }
        if (debugMode) {
            Log.d(TAG, event.toString());
        }
        synchronized (this) {
            eventFile.getParentFile().mkdirs();
            try (Writer writer = new FileWriter(eventFile, true)) {
                writer.write(event.toString());
                writer.write('\n');
            } catch (IOException e) {
                Log.w(TAG, "cannot keep event " + eventName, e);
            }
        }
    }

    public void trackServiceQualityEvent(ServiceQualityEvent event) {
        track("service_quality", event.toParams());
    }
}
