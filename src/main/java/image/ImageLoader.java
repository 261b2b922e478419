/*
 * Static entry point that forwards every call to one ImageCallbacks backend held in a volatile
 * field. initialize must run first, because load and both memory handlers dereference that field
 * directly and would throw NullPointerException while it is unset.
 */
package image;

import android.content.Context;

public class ImageLoader {

    private static volatile ImageCallbacks implementation;

    public static ImageRequest.Builder newRequestBuilder() {
        return new ImageRequest.Builder();
    }

    public static ImageCallbacks getInstance() { return implementation; }

    public static void initialize(Context context, ImageCallbacks callbacks) {
        initialize(context, callbacks, null);
    }

    public static void initialize(Context context, ImageCallbacks callbacks, LoaderConfig config) {
        // Stored before the backend's own initialize runs, so getInstance already returns it
        // during that setup.
        implementation = callbacks;
        implementation.initialize(context, config);
    }

    public static void load(ImageRequest request) {
        implementation.load(request);
    }

    public static void handleLowMemory() {
        implementation.onLowMemory();
    }

    public static void handleTrimMemory(int level) {
        implementation.onTrimMemory(level);
    }
}
