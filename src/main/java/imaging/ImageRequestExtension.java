/*
 * Adds two Glide request options through Glide's annotation processing: applyFlag sets
 * ImageOptions.FLAG to true, and applyString stores the given string under ImageOptions.VALUE,
 * each returning the options for chaining.
 */
package imaging;

import com.bumptech.glide.annotation.GlideExtension;
import com.bumptech.glide.annotation.GlideOption;
import com.bumptech.glide.request.BaseRequestOptions;

import imageloader.ImageOptions;

@GlideExtension
public class ImageRequestExtension {
    private ImageRequestExtension() {
    }

    @GlideOption
    public static BaseRequestOptions<?> applyFlag(BaseRequestOptions<?> baseRequestOptions) {
        return baseRequestOptions.set(ImageOptions.FLAG, true);
    }

    @GlideOption
    public static BaseRequestOptions<?> applyString(BaseRequestOptions<?> baseRequestOptions, String string) {
        return baseRequestOptions.set(ImageOptions.VALUE, string);
    }
}
