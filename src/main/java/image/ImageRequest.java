/*
 * Describes one image load as an immutable value, built step by step with the nested Builder and
 * handed to an ImageCallbacks backend. Each Builder setter stores one value and returns the
 * builder for chaining. build passes the builder to the ImageRequest constructor, which copies
 * every field into a public final field. Anything never set keeps Java's default: null for
 * references, false for flags and 0 for ints.
 */
package image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageRequest {

    public enum Priority2 {
        IMMEDIATE, HIGH, NORMAL, LOW
    }

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP, CIRCLE_CROP, FIT_CENTER
    }

    public enum DiskCacheStrategy2 {
        NONE, DATA, RESOURCE, ALL, AUTOMATIC
    }

    /**
     * Immutable width and height pair with no validation, so zero or negative values pass through
     * unchanged.
     */
    public static class Size {

        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface RequestListener2 {
        boolean onResourceReady(Drawable resource, boolean isFirstResource);
        boolean onLoadFailed(Exception e, boolean isFirstResource);
    }

    /**
     * Typed as Object, but only the Builder's context(Context) fills it, so readers must cast it
     * back to Context.
     */
    public final Object context;
    public final ImageView target;
    /**
     * Holds whatever source the backend decodes, for example the String passed to setUrl.
     */
    public final Object model;
    /**
     * Holds a boxed resource id or a Drawable from placeholder, or null when unset.
     */
    public final Object placeholderId;
    public final boolean dontAnimate;
    public final boolean skipMemoryCache;
    /**
     * Like placeholderId, this is either a boxed int resource id or a Drawable, so readers must
     * check the type before using it.
     */
    public final Object errorResource;
    public final Priority2 priority;
    public final DiskCacheStrategy2 diskCacheStrategy;
    public final ScaleType scaleType;
    public final RequestListener2 listener;
    public final boolean fitCenter;
    /**
     * Null unless size(width, height) was called.
     */
    public final Size size;
    /**
     * 0 when setTimeout was never called.
     */
    public final int timeout;
    public final boolean crossFade;
    public final boolean asGif;
    public final int radius;

    /**
     * Copies the builder's fields one by one. The Size instance is shared rather than copied,
     * which cannot leak changes because Size is immutable.
     */
    public ImageRequest(Builder builder) {
        context = builder.context;
        target = builder.target;
        model = builder.model;
        placeholderId = builder.placeholderId;
        errorResource = builder.errorResource;
        diskCacheStrategy = builder.diskCacheStrategy;
        skipMemoryCache = builder.skipMemoryCache;
        size = builder.size;
        priority = builder.priority;
        scaleType = builder.scaleType;
        listener = builder.listener;
        timeout = builder.timeout;
        fitCenter = builder.fitCenter;
        dontAnimate = builder.dontAnimate;
        crossFade = builder.crossFade;
        asGif = builder.asGif;
        radius = builder.radius;
    }

    /**
     * Mutable and with no synchronization. Each setter overwrites its field, so the last call
     * wins. build can be called more than once to get separate requests with the same values.
     */
    public static class Builder {
        private Object context;
        private ImageView target;
        private Object model;
        private Object placeholderId;
        private boolean dontAnimate;
        private boolean skipMemoryCache;
        private Object errorResource;
        private Priority2 priority;
        private DiskCacheStrategy2 diskCacheStrategy;
        private ScaleType scaleType;
        private RequestListener2 listener;
        private boolean fitCenter;
        private Size size;
        private int timeout;
        private boolean crossFade;
        private boolean asGif;
        private int radius;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder into(ImageView imageView) {
            this.target = imageView;
            return this;
        }

        /**
         * setUrl and model share one field; whichever runs last wins.
         */
        public Builder model(Object model) {
            this.model = model;
            return this;
        }

        public Builder setUrl(String url) {
            this.model = url;
            return this;
        }

        /**
         * The int is autoboxed to Integer. Calling this after placeholder(Drawable) replaces the
         * Drawable, and the reverse is also true.
         */
        public Builder placeholder(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        public Builder placeholder(Drawable placeholder) {
            this.placeholderId = placeholder;
            return this;
        }

        /**
         * Decodes the model as an animated GIF.
         */
        public Builder asGif() {
            this.asGif = true;
            return this;
        }

        /**
         * Corner radius in pixels applied after the scale type; 0 leaves the corners square.
         */
        public Builder radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder dontAnimate() {
            this.dontAnimate = true;
            return this;
        }

        /**
         * Override size; width and height are stored without any range check.
         */
        public Builder size(int width, int height) {
            this.size = new Size(width, height);
            return this;
        }

        /**
         * Follows the same boxing and last-call-wins rule as placeholder, shared with
         * error(Drawable).
         */
        public Builder error(int errorResource) {
            this.errorResource = errorResource;
            return this;
        }

        public Builder error(Drawable errorResource) {
            this.errorResource = errorResource;
            return this;
        }

        /**
         * Sets a flag that is separate from scaleType, so calling one does not change the other.
         */
        public Builder fitCenter() {
            this.fitCenter = true;
            return this;
        }

        public Builder listener(RequestListener2 listener) {
            this.listener = listener;
            return this;
        }

        public Builder scaleType(ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * The returned request is a snapshot, because later setter calls on this builder do not
         * reach a request that is already built.
         */
        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
