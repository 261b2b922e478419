/*
 * Registers the gallery library's loaders and bitmap decoders with Glide's registry. Uri models
 * load as streams or asset file descriptors, GalleryImage models decode to bitmaps, and GlideUrl
 * loading is fully replaced. Every bitmap decoder added here shares Glide's one bitmap pool.
 */
package com.miui.gallery.glide;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import app.glide.loader.GlideUrlLoaderFactory;

import galleryloader.GalleryBitmapDecoders;
import galleryloader.GalleryImage;
import galleryloader.UriLoaders;

import arraypool.ArrayPoolModule;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import bitmapdecoder.ByteBufferBitmapDecoder;
import bitmapdecoder.DownsampledBitmapDecoder;

@GlideModule
public class GalleryLibraryGlideModule extends LibraryGlideModule {
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Loaders get the application context rather than the caller's context.
        Context appContext = context.getApplicationContext();

        registry.append(Uri.class, InputStream.class, new UriLoaders.StreamFactory(appContext));
        registry.append(Uri.class, AssetFileDescriptor.class, new UriLoaders.FileDescriptorFactory(appContext));
        registry.append(GalleryImage.class, Bitmap.class, new GalleryBitmapDecoders.GalleryBitmapDecoder());

        // replace drops every loader already registered for GlideUrl to InputStream, so only
        // GlideUrlLoaderFactory serves that pair afterwards.
        registry.replace(GlideUrl.class , InputStream.class, new GlideUrlLoaderFactory());

        // The array pool factory is built from Glide's own array pool, so buffers are shared with
        // the rest of Glide.
        registry.register(new ArrayPoolModule.ArrayPoolFactory(glide.getArrayPool()));
        BitmapPool bitmapPool = glide.getBitmapPool();
        // Two decoders are appended for ByteBuffer to Bitmap; Glide tries them in registration
        // order, so this one is asked before the DownsampledBitmapDecoder appended below.
        registry.append(ByteBuffer.class, Bitmap.class, new ByteBufferBitmapDecoder(bitmapPool));
        registry.append(InputStream.class, Bitmap.class, new DownsampledBitmapDecoder(bitmapPool));
        registry.append(ParcelFileDescriptor.class, Bitmap.class, new DownsampledBitmapDecoder(bitmapPool));

        registry.append(File.class, Bitmap.class, new DownsampledBitmapDecoder(bitmapPool));
        registry.append(ByteBuffer.class, Bitmap.class, new DownsampledBitmapDecoder(bitmapPool));
    }

}
