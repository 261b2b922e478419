/*
 * Immutable pair of a thumbnail url and its key entry, null without encryptInfo.
 */
package upload.model;

import appkey.KeyEntry;

public class ThumbnailInfo {
    public final String url;
    public final KeyEntry encryptInfo;

    public ThumbnailInfo(String url, KeyEntry encryptInfo) {
        this.url = url;
        this.encryptInfo = encryptInfo;
    }
}
