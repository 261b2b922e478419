package com.bumptech.glide;

import com.bumptech.glide.manager.RequestManagerRetriever;

/**
 * Reaches GlideBuilder's package-private request manager factory setter. The class lives in
 * Glide's package for that access, like CacheKeyUtils in the engine package.
 */
public class GlideBuilderUtils {
    /**
     * Must run from a module's applyOptions: Glide sets its own factory on the builder before that.
     */
    public static void setRequestManagerFactory(GlideBuilder builder,
            RequestManagerRetriever.RequestManagerFactory factory) {
        builder.setRequestManagerFactory(factory);
    }
}
