/*
 * Contract an image backend implements: setup, loading requests, and reacting to memory pressure.
 */
package image;

import android.content.Context;

public interface ImageCallbacks {

    void initialize(Context context, LoaderConfig loaderConfig);

    void load(ImageRequest imageRequest);

    void onLowMemory();

    void onTrimMemory(int level);
}
