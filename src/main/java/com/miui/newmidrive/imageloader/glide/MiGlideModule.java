/*
 * Configures the app-level Glide instance by handing the builder to the GlideImageLoader. It then
 * puts custom stream loaders for String and CacheKey models ahead of Glide's defaults.
 */
package com.miui.newmidrive.imageloader.glide;

import android.content.Context;

import app.glide2.GlideImageLoader;
import app.glide2.ThumbnailLoaderFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

import app.media.MediaConfig;

import image.ImageLoader;

import upload.model.CacheKey;

@GlideModule
public class MiGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The media configuration is set up before the builder is configured.
        MediaConfig.init(context, 4000000, context.getFilesDir().toString());
        // The cast needs ImageLoader to hold a GlideImageLoader, which MiDriveApp.onCreate
        // installs; any other loader type throws ClassCastException here.
        GlideImageLoader imageLoader = (GlideImageLoader) ImageLoader.getInstance();
        imageLoader.configureGlide(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend makes these loaders the first ones tried for their model types.
        registry.prepend(String.class, InputStream.class, new MiStringLoaderFactory());
        registry.prepend(CacheKey.class, InputStream.class, new ThumbnailLoaderFactory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
