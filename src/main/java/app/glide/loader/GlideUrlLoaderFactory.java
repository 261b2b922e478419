/*
 * Builds Glide's HTTP URL loader for GlideUrl models, giving each built loader the same URL cache.
 */
package app.glide.loader;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;

import java.io.InputStream;

public class GlideUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * Holds up to 500 entries and is shared by every loader this factory builds.
     */
    private final ModelCache<GlideUrl, GlideUrl> urlCache = new ModelCache<>(500);

    /**
     * Nothing is released here; the cache lives as long as the factory does.
     */
    @Override
    public void teardown() {
    }

    @Override
    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new HttpGlideUrlLoader(urlCache);
    }
}
