package imageloader;

import com.bumptech.glide.load.Option;

/**
 * Request options set through ImageRequestExtension; they take part in the memory cache key of a
 * request.
 */
public final class ImageOptions {
    public static final Option<Boolean> FLAG = Option.memory("imageloader.ImageOptions.FLAG", false);
    public static final Option<String> VALUE = Option.memory("imageloader.ImageOptions.VALUE");

    private ImageOptions() {
    }
}
