/*
 * Glide cache key for a thumbnail, built from either a FileTask or a FileItem. Identity rests only
 * on the string FileApi.getThumbnailUrl returns for the index and file identifier. Two keys with
 * the same url are therefore equal, hash alike and feed the same bytes to the disk-cache digest,
 * whatever their other fields hold.
 */
package upload.model;

import com.bumptech.glide.load.Key;

import app.thumbnailupload.FileApi;

import app.filelist.FileCategory;
import app.filelist.FileItem;
import app.filelist.FileTask;

import java.security.MessageDigest;

public class CacheKey implements Key {
    public final String fileName;
    public final String signature;
    public final int index;
    public final String format;
    public final FileCategory options;

    private final String key;
    /**
     * Lazily filled with the url bytes in Glide's Key CHARSET on the first updateDiskCacheKey
     * call, then reused.
     */
    private volatile byte[] keyBytes;
    /**
     * Zero means not yet computed, so a url whose product is zero is recomputed on every call,
     * with the same result.
     */
    private int hashCodeCache;

    public CacheKey(FileTask task, int sign) {
        this.fileName = task.fileHash;
        this.index = sign;
        this.key = FileApi.getThumbnailUrl(index, fileName);
        this.options = task.failure;
        this.signature = task.meta;
        this.format = task.localPath;
    }

    public CacheKey(FileItem item, int sign) {
        this.fileName = item.fileId;
        this.index = sign;
        this.key = FileApi.getThumbnailUrl(index, fileName);
        this.options = item.type;
        this.signature = item.sha1;
        this.format = item.getTitle();
    }

    private byte[] computeKeyBytes() {
        if (keyBytes == null) {
            keyBytes = getKey().getBytes(CHARSET);
        }
        return keyBytes;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        // With a null url the key compares unequal to every object, and hashCode returns the fixed
        // -1.
        if (key == null) {
            return false;
        }
        if (!(o instanceof CacheKey)) {
            return false;
        }
        CacheKey cacheKey = (CacheKey) o;
        String key = getKey();
        String otherKey = cacheKey.getKey();
        return key.equals(otherKey);
    }

    @Override
    public int hashCode() {
        if (key == null) {
            return -1;
        }
        if (hashCodeCache == 0) {
            // For example, a url whose String hash is 2 is cached as 62.
            hashCodeCache = getKey().hashCode() * 31;
        }
        return hashCodeCache;
    }

    @Override
    public String toString() {
        return getKey();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the url bytes enter the digest, so keys that differ only in signature or format
        // share a disk-cache entry.
        messageDigest.update(computeKeyBytes());
    }
}
