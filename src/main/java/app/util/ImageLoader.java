/*
 * Wraps the image library's request builder in static loaders. Each loader checks the context for
 * null, skips Activities that are destroyed or finishing, and otherwise builds and submits one
 * request bound to the given ImageView. The variants differ in the model (URL string, CacheKey or
 * Integer resource), the placeholder (a resource id or the view's current drawable), GIF decoding,
 * cropping and corner radius, and whether a listener is attached. No state is kept between calls.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import upload.model.CacheKey;
import image.ImageRequest;
import app.log.Logger;

public class ImageLoader {
    /**
     * A context that is not an Activity, such as an application context, always passes. An
     * Activity passes only while it is neither destroyed nor finishing, so no request starts for a
     * screen that is being torn down.
     */
    private static boolean isContextValid(Context context) {
        if (!(context instanceof Activity)) {
            return true;
        }
        Activity activity = (Activity) context;
        if (activity.isDestroyed()) {
            return false;
        }
        return !activity.isFinishing();
    }

    /**
     * Every loader here logs an error and leaves the view as it is when the context fails
     * isContextValid. This one crops to a circle and shows placeholderRes until the image arrives.
     */
    public static void loadCircleImage(Context context, ImageView imageView, String url, int placeholderRes) {
        Preconditions.checkNotNull(context, "context is null");
        // The null check has to come first, because isContextValid would treat a null context as a
        // non-Activity and let it through.
        if (isContextValid(context)) {
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).model(url).scaleType(ImageRequest.ScaleType.CIRCLE_CROP).dontAnimate().placeholder(placeholderRes).into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    /**
     * Decodes as GIF and uses the view's current drawable as the placeholder, read when the
     * request is built, so the old picture stays visible until the new one loads. The caller's
     * listener is attached to the request.
     */
    public static void loadTransformedImage(Context context, ImageView imageView, String url, ImageRequest.RequestListener2 requestListener2) {
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).asGif().model(url).placeholder(imageView.getDrawable()).listener(requestListener2).into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    /**
     * Builds the same request as loadTransformedImage, except that a CacheKey instead of a URL is
     * the model.
     */
    public static void loadModelImage(Context context, ImageView imageView, CacheKey cacheKey, ImageRequest.RequestListener2 requestListener2) {
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).asGif().model(cacheKey).placeholder(imageView.getDrawable()).listener(requestListener2).into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    /**
     * Uses an Integer resource id as the model, turns animation off and keeps the current drawable
     * as the placeholder; no listener is attached.
     */
    public static void loadResourceImage(Context context, ImageView imageView, Integer num) {
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).model(num).dontAnimate().placeholder(imageView.getDrawable()).into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    /**
     * Unlike loadTransformedImage, this request has no asGif() call, and animation is off.
     */
    public static void loadBitmapImage(Context context, ImageView imageView, String url, ImageRequest.RequestListener2 requestListener2) {
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            // Builds the same request as loadBitmapModelImage, with the URL string as the model.
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).model(url).dontAnimate().placeholder(imageView.getDrawable()).listener(requestListener2).into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    /**
     * CacheKey counterpart of loadBitmapImage: no GIF decoding, no animation, the current drawable
     * as the placeholder, and the listener attached.
     */
    public static void loadBitmapModelImage(Context context, ImageView imageView, CacheKey cacheKey, ImageRequest.RequestListener2 requestListener2) {
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).model(cacheKey).dontAnimate().placeholder(imageView.getDrawable()).listener(requestListener2).into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    /**
     * radius is the corner radius and placeholderRes the placeholder resource.
     */
    public static void loadCenterCropImage(Context context, ImageView imageView, String url, int radius, int placeholderRes) {
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            // Unlike the round-image loaders, the scale type is fixed to CENTER_CROP and no
            // listener is attached.
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).model(url).placeholder(placeholderRes).scaleType(ImageRequest.ScaleType.CENTER_CROP).radius(radius).dontAnimate().into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    /**
     * Differs from loadRoundImageNoSize only by the size(Integer.MIN_VALUE, Integer.MIN_VALUE)
     * call, which loads the original size; radius is the corner radius, placeholderRes the
     * placeholder.
     */
    public static void loadRoundImage(Context context, ImageView imageView, String url, int radius, int placeholderRes, ImageRequest.ScaleType scaleType, ImageRequest.RequestListener2 requestListener2) {
        // The URL is logged before the context checks, so the log line appears even when the load
        // is skipped.
        Logger.debug("loadRoundImage: " + url);
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).model(url).placeholder(placeholderRes).scaleType(scaleType).listener(requestListener2).radius(radius).dontAnimate().into(imageView).size(Integer.MIN_VALUE, Integer.MIN_VALUE).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    /**
     * CacheKey counterpart of loadCenterCropImage; radius is the corner radius, placeholderRes the
     * placeholder.
     */
    public static void loadCenterCropModelImage(Context context, ImageView imageView, CacheKey cacheKey, int radius, int placeholderRes) {
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            // As in loadCenterCropImage, no listener is attached, so the caller gets no notice of
            // success or failure.
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).model(cacheKey).placeholder(placeholderRes).scaleType(ImageRequest.ScaleType.CENTER_CROP).radius(radius).dontAnimate().into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }

    public static void loadRoundImageNoSize(Context context, ImageView imageView, String url, int radius, int placeholderRes, ImageRequest.ScaleType scaleType, ImageRequest.RequestListener2 requestListener2) {
        // Logs with the same "loadRoundImage" prefix as loadRoundImage, so the log alone cannot
        // tell the two apart; the caller's scale type and listener are passed through unchanged.
        Logger.debug("loadRoundImage: " + url);
        Preconditions.checkNotNull(context, "context is null");
        if (isContextValid(context)) {
            image.ImageLoader.load(image.ImageLoader.newRequestBuilder().context(context).model(url).placeholder(placeholderRes).scaleType(scaleType).listener(requestListener2).radius(radius).dontAnimate().into(imageView).build());
        } else {
            Logger.error("context is not valid");
        }
    }
}
