/*
 * Registers ThumbnailLoader with Glide for CacheKey models. Each build returns a new stateless
 * loader, and teardown has nothing to release.
 */
package app.glide2;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import upload.model.CacheKey;

public class ThumbnailLoaderFactory implements ModelLoaderFactory<CacheKey, InputStream> {

    @Override
    public ModelLoader<CacheKey, InputStream> build(MultiModelLoaderFactory multiFactory) {
        return new ThumbnailLoader();
    }

    @Override
    public void teardown() {

    }
}
