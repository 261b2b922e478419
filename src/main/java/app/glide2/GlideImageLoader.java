/*
 * Adapts ImageRequest objects to Glide. load resolves a RequestManager from the request's context
 * object, builds RequestOptions from the request fields, and then loads the model either as a GIF
 * or as a Drawable. An optional listener is bridged to the request's own listener, and the result
 * is either put into the request's target or only preloaded. The memory callbacks reach Glide
 * through the context stored by initialize, so initialize must run before them. configureGlide
 * must be applied to the Glide builder for the casts in GlideFactory to hold.
 */
package app.glide2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.GlideBuilderUtils;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import app.util.Preconditions;
import image.ImageCallbacks;
import image.ImageRequest;
import image.LoaderConfig;

import java.io.File;
import java.net.URL;

public class GlideImageLoader implements ImageCallbacks {

    /**
     * Set only by initialize; onLowMemory and onTrimMemory use it to reach the Glide singleton.
     */
    private Context appContext;

    /**
     * Tests the model's type one case at a time so the call binds to Glide's matching typed load
     * overload, which selects the model loader. Any other type goes to load(Object), and a null
     * model is rejected before dispatch.
     */
    private RequestBuilder<GifDrawable> loadWithBuilder(RequestBuilder<GifDrawable> builder, Object src) {
        Preconditions.checkNotNull(src, "loadImage imageConfig loadSource is null");
        if (src instanceof String) {
            return builder.load((String)src);
        }
        if (src instanceof Bitmap) {
            return builder.load((Bitmap)src);
        }
        if (src instanceof Drawable) {
            return builder.load((Drawable)src);
        }
        if (src instanceof Uri) {
            return builder.load((Uri)src);
        }
        if (src instanceof File) {
            return builder.load((File)src);
        }
        if (src instanceof Integer) {
            return builder.load((Integer)src);
        }
        if (src instanceof URL) {
            return builder.load((URL)src);
        }
        if (src instanceof byte[]) {
            return builder.load((byte[])src);
        }
        return builder.load(src);
    }

    /**
     * Same dispatch as loadWithBuilder, but on the manager itself, so it produces a Drawable
     * request instead of a GIF one.
     */
    private RequestBuilder<Drawable> loadWithManager(RequestManager mgr, Object src) {
        Preconditions.checkNotNull(src, "loadImage imageConfig loadSource is null");
        if (src instanceof String) {
            return mgr.load((String)src);
        }
        if (src instanceof Bitmap) {
            return mgr.load((Bitmap)src);
        }
        if (src instanceof Drawable) {
            return mgr.load((Drawable)src);
        }
        if (src instanceof Uri) {
            return mgr.load((Uri)src);
        }
        if (src instanceof File) {
            return mgr.load((File)src);
        }
        if (src instanceof Integer) {
            return mgr.load((Integer)src);
        }
        if (src instanceof URL) {
            return mgr.load((URL)src);
        }
        if (src instanceof byte[]) {
            return mgr.load((byte[])src);
        }
        return mgr.load(src);
    }

    /**
     * Order matters: FragmentActivity is a subclass of Activity and Activity is a Context, so
     * testing the broader type first would pick a less specific Glide.with overload.
     */
    private RequestManager resolveManager(Object context) {
        GlideRequestManager manager;
        Preconditions.checkNotNull(context, "The imageConfig context is null");
        if (context instanceof FragmentActivity) {
            manager = GlideFactory.withFragmentActivity((FragmentActivity)context);
        } else if (context instanceof Activity) {
            manager = GlideFactory.withActivity((Activity)context);
        } else if (context instanceof Fragment) {
            manager = GlideFactory.withSupportFragment((Fragment)context);
        } else if (context instanceof android.app.Fragment) {
            manager = GlideFactory.withFragment((android.app.Fragment)context);
        } else if (context instanceof View) {
            manager = GlideFactory.withView((View)context);
        } else {
            // Anything that matches no supported kind, such as a String passed as the context,
            // ends here with an IllegalArgumentException that names the object.
            if (context instanceof Context == false) {
                throw new IllegalArgumentException("The imageConfig context is unknown type, it is support type are FragmentActivity, Activity, Fragment, android.app.Fragment, View and Context, Current object is " + context);
            }
            manager = GlideFactory.withContext((Context)context);
        }
        return manager;
    }

    @Override
    public void initialize(Context context, LoaderConfig imageConfig) {
        // Only the context is kept; imageConfig is not used here.
        this.appContext = context;
    }

    /**
     * Makes Glide.with hand out GlideRequestManager, which GlideFactory casts to.
     */
    public void configureGlide(Context context, GlideBuilder builder) {
        GlideBuilderUtils.setRequestManagerFactory(builder, GlideRequestManager::new);
    }

    @Override
    public void load(ImageRequest request) {
        RequestManager mgr = resolveManager(request.context);
        // Built once from the request fields and then applied to whichever typed builder is chosen
        // below.
        RequestOptions opts = new RequestOptionsBuilder(new RequestOptions())
                .setError(request.errorResource)
                .setPlaceholder(request.placeholderId)
                .setDiskCacheStrategy(request.diskCacheStrategy)
                .setOverride(request.size)
                .setSkipMemoryCache(request.skipMemoryCache)
                .setPriority(request.priority)
                .setTransformation(request.scaleType, request.radius)
                .setDontAnimate(request.dontAnimate)
                .getRequestOptions();
        // When asGif is set, the model decodes as GifDrawable through asGif; otherwise it
        // decodes as Drawable.
        if (request.asGif) {
            RequestBuilder<GifDrawable> gifBuilder = loadWithBuilder(mgr.asGif(), request.model).apply(opts);
            if (request.listener != null) {
                // The adapter forwards only the resource or exception and isFirstResource. Its
                // boolean return tells Glide whether the listener consumed the event, and true
                // stops Glide from updating the target.
                gifBuilder = gifBuilder.listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                            DataSource dataSource, boolean isFirstResource) {
                        return request.listener.onResourceReady(resource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target,
                            boolean isFirstResource) {
                        return request.listener.onLoadFailed(e, isFirstResource);
                    }
                });
            }
            // With crossFade set, the resource is only preloaded into Glide's caches and
            // request.target is not used; otherwise it is loaded into the target.
            if (request.crossFade) {
                gifBuilder.preload();
            } else {
                gifBuilder.into(request.target);
            }
        } else {
            // Mirrors the GIF branch with Drawable as the resource type, including the listener
            // bridge and the choice between preload and into.
            RequestBuilder<Drawable> drawBuilder = loadWithManager(mgr, request.model).apply(opts);
            if (request.listener != null) {
                drawBuilder = drawBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                            DataSource dataSource, boolean isFirstResource) {
                        return request.listener.onResourceReady(resource, isFirstResource);
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                            boolean isFirstResource) {
                        return request.listener.onLoadFailed(e, isFirstResource);
                    }
                });
            }
            if (request.crossFade) {
                drawBuilder.preload();
            } else {
                drawBuilder.into(request.target);
            }
        }
    }

    @Override
    public void onLowMemory() {
        // Forwards to Glide so it can clear its memory caches; appContext is null until initialize
        // has run.
        GlideFactory.getGlide(appContext).onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        // The trim level is passed through unchanged, and Glide decides how much to release.
        GlideFactory.getGlide(appContext).onTrimMemory(level);
    }
}
