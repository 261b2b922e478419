/*
 * Classifies engine cache keys by their exact runtime class, so subclasses never match, and
 * reports whether a resource cache key was built with the FULL_SIZE decode option set.
 */
package com.bumptech.glide.load.engine;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;

import glideoption.DecodeOptions;

public class CacheKeyUtils {
    public static boolean isDataCacheKey(Key key) {
        return key.getClass() == DataCacheKey.class;
    }

    public static boolean isResourceCacheKey(Key key) {
        return key.getClass() == ResourceCacheKey.class;
    }

    public static boolean isFullSizeFromKey(Key key) {
        Options options;
        // Short-circuits in order: a key that is not a ResourceCacheKey, or one whose options are
        // null, returns false before the option is read.
        if (!CacheKeyUtils.isResourceCacheKey(key) || (options = ((ResourceCacheKey)key).options) == null || !options.get(DecodeOptions.FULL_SIZE).booleanValue()) {
            return false;
        }
        return true;
    }
}
