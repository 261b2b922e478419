/*
 * Converts the image request's own enums and values into Glide RequestOptions. A caller wraps an
 * initial RequestOptions, calls any setters in a chain, then reads the result with
 * getRequestOptions. Each setter stores the value the Glide call returns, because that may be a
 * new options object rather than the one held. A null argument leaves the options unchanged. An
 * enum constant with no mapping, or a placeholder or error of an unsupported type, throws
 * IllegalArgumentException.
 */
package app.glide2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import image.ImageRequest.DiskCacheStrategy2;
import image.ImageRequest.Priority2;
import image.ImageRequest.ScaleType;
import image.ImageRequest.Size;

public class RequestOptionsBuilder {

    /**
     * Holds the options built so far; each setter replaces it with the object Glide returns.
     */
    private RequestOptions requestOptions;

    public RequestOptionsBuilder(RequestOptions requestOptions) {
        this.requestOptions = requestOptions;
    }

    /**
     * Maps each of the five DiskCacheStrategy2 constants one to one onto the Glide constant of the
     * same name.
     */
    public RequestOptionsBuilder setDiskCacheStrategy(DiskCacheStrategy2 diskCacheStrategy2) {
        if (diskCacheStrategy2 != null) {
            if (diskCacheStrategy2 == DiskCacheStrategy2.NONE) {
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            } else if (diskCacheStrategy2 == DiskCacheStrategy2.DATA) {
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
            } else if (diskCacheStrategy2 == DiskCacheStrategy2.RESOURCE) {
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            } else if (diskCacheStrategy2 == DiskCacheStrategy2.ALL) {
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            } else if (diskCacheStrategy2 == DiskCacheStrategy2.AUTOMATIC) {
                requestOptions = requestOptions.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
            } else {
                throw new IllegalArgumentException("unknown type: " + diskCacheStrategy2);
            }
        }
        return this;
    }

    public RequestOptionsBuilder setDontAnimate(boolean isDontAnimate) {
        // Only true changes anything, so passing false does not undo an earlier dontAnimate on the
        // wrapped options.
        if (isDontAnimate) {
            requestOptions = requestOptions.dontAnimate();
        }
        return this;
    }

    /**
     * Accepts a drawable resource id as Integer, or a Drawable. Other types, such as a URL string,
     * are rejected.
     */
    public RequestOptionsBuilder setError(Object errorResOrDrawable) {
        if (errorResOrDrawable != null) {
            if (errorResOrDrawable instanceof Integer) {
                requestOptions = requestOptions.error((int) errorResOrDrawable);
            } else if (errorResOrDrawable instanceof Drawable) {
                requestOptions = requestOptions.error((Drawable) errorResOrDrawable);
            } else {
                throw new IllegalArgumentException("unknown type: " + errorResOrDrawable);
            }
        }
        return this;
    }

    /**
     * Returns the accumulated options; later setter calls do not change an object already returned
     * when Glide hands back a new instance.
     */
    public RequestOptions getRequestOptions() {
        return requestOptions;
    }

    public RequestOptionsBuilder setOverride(Size size) {
        if (size != null) {
            // Passes width and height unchanged, so the values must be what Glide's override
            // accepts.
            requestOptions = requestOptions.override(size.width, size.height);
        }
        return this;
    }

    public RequestOptionsBuilder setPlaceholder(Object placeholderResOrDrawable) {
        if (placeholderResOrDrawable != null) {
            if (placeholderResOrDrawable instanceof Integer) {
                // Same type rule as setError: an Integer resource id or a Drawable.
                requestOptions = requestOptions.placeholder((int) placeholderResOrDrawable);
            } else if (placeholderResOrDrawable instanceof Drawable) {
                requestOptions = requestOptions.placeholder((Drawable) placeholderResOrDrawable);
            } else {
                throw new IllegalArgumentException("unknown type: " + placeholderResOrDrawable);
            }
        }
        return this;
    }

    /**
     * Maps the four priorities by name; a constant added to Priority2 without a branch here
     * throws.
     */
    public RequestOptionsBuilder setPriority(Priority2 priority2) {
        if (priority2 != null) {
            if (priority2 == Priority2.IMMEDIATE) {
                requestOptions = requestOptions.priority(com.bumptech.glide.Priority.IMMEDIATE);
            } else if (priority2 == Priority2.HIGH) {
                requestOptions = requestOptions.priority(com.bumptech.glide.Priority.HIGH);
            } else if (priority2 == Priority2.NORMAL) {
                requestOptions = requestOptions.priority(com.bumptech.glide.Priority.NORMAL);
            } else if (priority2 == Priority2.LOW) {
                requestOptions = requestOptions.priority(com.bumptech.glide.Priority.LOW);
            } else {
                throw new IllegalArgumentException("unknown type: " + priority2);
            }
        }
        return this;
    }

    // radius > 0 时在缩放后再加圆角
    public RequestOptionsBuilder setTransformation(ScaleType scaleType, int radius) {
        if (scaleType != null) {
            if (scaleType == ScaleType.CENTER_INSIDE) {
                if (radius > 0) {
                    requestOptions = requestOptions.transform(new CenterInside(), new RoundedCorners(radius));
                } else {
                    requestOptions = requestOptions.transform(new CenterInside());
                }
            } else if (scaleType == ScaleType.CENTER_CROP) {
                if (radius > 0) {
                    requestOptions = requestOptions.transform(new CenterCrop(), new RoundedCorners(radius));
                } else {
                    requestOptions = requestOptions.transform(new CenterCrop());
                }
            } else if (scaleType == ScaleType.CIRCLE_CROP) {
                if (radius > 0) {
                    // The rounded corners are still applied to the circle-cropped bitmap, so a
                    // radius larger than half its size has no extra visible effect.
                    requestOptions = requestOptions.transform(new CircleCrop(), new RoundedCorners(radius));
                } else {
                    requestOptions = requestOptions.transform(new CircleCrop());
                }
            } else if (scaleType == ScaleType.FIT_CENTER) {
                if (radius > 0) {
                    requestOptions = requestOptions.transform(new FitCenter(), new RoundedCorners(radius));
                } else {
                    requestOptions = requestOptions.transform(new FitCenter());
                }
            } else {
                // A null scaleType keeps the existing transformations, but an unmapped constant
                // throws.
                throw new IllegalArgumentException("unknown type: " + scaleType);
            }
        }
        return this;
    }

    public RequestOptionsBuilder setSkipMemoryCache(boolean skipMemoryCache) {
        // Unlike setDontAnimate, both true and false are written, so false can clear an earlier
        // skip.
        requestOptions = requestOptions.skipMemoryCache(skipMemoryCache);
        return this;
    }

}
