/*
 * Subclass of Glide's RequestOptions whose overrides only call the base method and cast the result
 * back, so chained calls keep the GlideRequestOptions type. Each cast holds only while the base
 * method returns this object or a copy of the same class. lockOptions and withStringSignature
 * route through ImageRequestExtension, and withDecodeFormat gives a static starting point.
 */
package app.glide2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import imaging.ImageRequestExtension;

public final class GlideRequestOptions extends RequestOptions {

    /**
     * Starts a fresh options object with only the decode format set.
     */
    public static GlideRequestOptions withDecodeFormat(DecodeFormat format) {
        return new GlideRequestOptions().format(format);
    }

    @Override
    public GlideRequestOptions lock() {
        // After lock, changing the options throws unless autoClone was called; in that case the
        // changes go to a copy.
        return (GlideRequestOptions)super.lock();
    }

    @Override
    public GlideRequestOptions onlyRetrieveFromCache(boolean only) {
        // When true, the load fails instead of fetching the source if the resource is not already
        // cached.
        return (GlideRequestOptions)super.onlyRetrieveFromCache(only);
    }

    @Override
    public GlideRequestOptions optionalCenterCrop() {
        // The optional variants skip resource types the transformation cannot handle instead of
        // failing, unlike centerCrop and the other required forms.
        return (GlideRequestOptions)super.optionalCenterCrop();
    }

    @Override
    public GlideRequestOptions optionalCenterInside() {
        return (GlideRequestOptions)super.optionalCenterInside();
    }

    @Override
    public GlideRequestOptions optionalCircleCrop() {
        return (GlideRequestOptions)super.optionalCircleCrop();
    }

    @Override
    public GlideRequestOptions optionalFitCenter() {
        return (GlideRequestOptions)super.optionalFitCenter();
    }

    @Override
    public GlideRequestOptions optionalTransform(Transformation<Bitmap> t) {
        return (GlideRequestOptions)super.optionalTransform(t);
    }

    @Override
    public <Y> GlideRequestOptions optionalTransform(Class<Y> cls, Transformation<Y> t) {
        return (GlideRequestOptions)super.optionalTransform(cls, t);
    }

    @Override
    public GlideRequestOptions override(int size) {
        // A single size sets both width and height, e.g. override(200) requests 200x200.
        return (GlideRequestOptions)super.override(size);
    }

    @Override
    public GlideRequestOptions override(int w, int h) {
        return (GlideRequestOptions)super.override(w, h);
    }

    @Override
    public GlideRequestOptions placeholder(int resId) {
        // Sets the placeholder shown while the load runs; this form takes a resource id.
        return (GlideRequestOptions)super.placeholder(resId);
    }

    @Override
    public GlideRequestOptions placeholder(Drawable d) {
        return (GlideRequestOptions)super.placeholder(d);
    }

    @Override
    public GlideRequestOptions priority(Priority p) {
        return (GlideRequestOptions)super.priority(p);
    }

    @Override
    public <Y> GlideRequestOptions set(Option<Y> option, Y value) {
        // Stores a typed option value that decoders and encoders look up by key.
        return (GlideRequestOptions)super.set(option, value);
    }

    @Override
    public GlideRequestOptions signature(Key key) {
        // The key becomes part of the cache key, so changing it makes earlier cached results miss.
        return (GlideRequestOptions)super.signature(key);
    }

    @Override
    public GlideRequestOptions sizeMultiplier(float mult) {
        // Scales the requested size; Glide accepts only values from 0 to 1.
        return (GlideRequestOptions)super.sizeMultiplier(mult);
    }

    public GlideRequestOptions lockOptions() {
        // Delegates to ImageRequestExtension.applyFlag and casts back, so that call must return a
        // GlideRequestOptions.
        return (GlideRequestOptions)ImageRequestExtension.applyFlag(this);
    }

    @Override
    public GlideRequestOptions skipMemoryCache(boolean skip) {
        return (GlideRequestOptions)super.skipMemoryCache(skip);
    }

    @Override
    public GlideRequestOptions theme(Resources.Theme theme) {
        return (GlideRequestOptions)super.theme(theme);
    }

    @Override
    public GlideRequestOptions timeout(int timeoutMs) {
        // Timeout in milliseconds for the network fetch.
        return (GlideRequestOptions)super.timeout(timeoutMs);
    }

    @Override
    public GlideRequestOptions transform(Transformation<Bitmap> t) {
        return (GlideRequestOptions)super.transform(t);
    }

    @Override
    public <Y> GlideRequestOptions transform(Class<Y> cls, Transformation<Y> t) {
        return (GlideRequestOptions)super.transform(cls, t);
    }

    @Override
    @SafeVarargs
    public final GlideRequestOptions transform(Transformation<Bitmap>... transformations) {
        // Applies several transformations in the given order to the same resource.
        return (GlideRequestOptions)super.transform(transformations);
    }

    @Override
    @Deprecated
    @SafeVarargs
    public final GlideRequestOptions transforms(Transformation<Bitmap>... transformations) {
        // Deprecated alias of the varargs transform.
        return (GlideRequestOptions)super.transforms(transformations);
    }

    @Override
    public GlideRequestOptions useAnimationPool(boolean use) {
        return (GlideRequestOptions)super.useAnimationPool(use);
    }

    @Override
    public GlideRequestOptions useUnlimitedSourceGeneratorsPool(boolean use) {
        return (GlideRequestOptions)super.useUnlimitedSourceGeneratorsPool(use);
    }

    public GlideRequestOptions withStringSignature(String val) {
        // Hands the string to ImageRequestExtension.applyString; as with lockOptions, the cast
        // requires that call to return a GlideRequestOptions.
        return (GlideRequestOptions)ImageRequestExtension.applyString(this, val);
    }

    @Override
    public GlideRequestOptions apply(BaseRequestOptions<?> options) {
        // Copies the values set on the other options onto this one; where both set a value, the
        // argument wins.
        return (GlideRequestOptions)super.apply(options);
    }

    @Override
    public GlideRequestOptions autoClone() {
        // After this, a change to a locked object is made on a copy instead of throwing.
        return (GlideRequestOptions)super.autoClone();
    }

    @Override
    public GlideRequestOptions centerCrop() {
        return (GlideRequestOptions)super.centerCrop();
    }

    @Override
    public GlideRequestOptions centerInside() {
        return (GlideRequestOptions)super.centerInside();
    }

    @Override
    public GlideRequestOptions circleCrop() {
        return (GlideRequestOptions)super.circleCrop();
    }

    @Override
    public GlideRequestOptions clone() {
        // The copy must keep the GlideRequestOptions class for this cast to succeed.
        return (GlideRequestOptions)super.clone();
    }

    @Override
    public GlideRequestOptions decode(Class<?> cls) {
        // Sets the resource class the request decodes to.
        return (GlideRequestOptions)super.decode(cls);
    }

    @Override
    public GlideRequestOptions disallowHardwareConfig() {
        return (GlideRequestOptions)super.disallowHardwareConfig();
    }

    @Override
    public GlideRequestOptions diskCacheStrategy(DiskCacheStrategy strat) {
        return (GlideRequestOptions)super.diskCacheStrategy(strat);
    }

    @Override
    public GlideRequestOptions dontAnimate() {
        // Turns off transition animations when the resource is displayed.
        return (GlideRequestOptions)super.dontAnimate();
    }

    @Override
    public GlideRequestOptions dontTransform() {
        // Removes any transformations applied so far.
        return (GlideRequestOptions)super.dontTransform();
    }

    @Override
    public GlideRequestOptions downsample(DownsampleStrategy ds) {
        return (GlideRequestOptions)super.downsample(ds);
    }

    @Override
    public GlideRequestOptions encodeFormat(Bitmap.CompressFormat fmt) {
        return (GlideRequestOptions)super.encodeFormat(fmt);
    }

    @Override
    public GlideRequestOptions encodeQuality(int quality) {
        // Sets the quality, from 0 to 100, used when encoding bitmaps into the cache.
        return (GlideRequestOptions)super.encodeQuality(quality);
    }

    @Override
    public GlideRequestOptions error(int resId) {
        // Sets the resource shown when the load fails.
        return (GlideRequestOptions)super.error(resId);
    }

    @Override
    public GlideRequestOptions error(Drawable d) {
        return (GlideRequestOptions)super.error(d);
    }

    @Override
    public GlideRequestOptions fallback(int resId) {
        // Shown when the model is null, before the error drawable is considered.
        return (GlideRequestOptions)super.fallback(resId);
    }

    @Override
    public GlideRequestOptions fallback(Drawable d) {
        return (GlideRequestOptions)super.fallback(d);
    }

    @Override
    public GlideRequestOptions fitCenter() {
        return (GlideRequestOptions)super.fitCenter();
    }

    @Override
    public GlideRequestOptions format(DecodeFormat fmt) {
        return (GlideRequestOptions)super.format(fmt);
    }

    @Override
    public GlideRequestOptions frame(long frameMs) {
        return (GlideRequestOptions)super.frame(frameMs);
    }
}
