/*
 * Factory that Glide calls to build MiGlideUrlLoader. It wraps whatever GlideUrl to InputStream
 * loader the registry resolves at build time.
 */
package com.miui.newmidrive.imageloader.glide;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

class MiStringLoaderFactory implements ModelLoaderFactory<String, InputStream> {
    @Override
    public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
        ModelLoader<GlideUrl, InputStream> concreteLoader = multiFactory.build(GlideUrl.class, InputStream.class);
        return new MiGlideUrlLoader(concreteLoader);
    }

    /**
     * Holds no resources, so there is nothing to release.
     */
    @Override
    public void teardown() {

    }
}
