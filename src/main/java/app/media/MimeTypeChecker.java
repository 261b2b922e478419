/*
 * Classifies MIME types by prefix; null or empty strings count as neither image nor video.
 */
package app.media;

import android.text.TextUtils;

public class MimeTypeChecker {
    public static boolean isImage(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image");
    }

    public static boolean isVideo(String mimeType) {
        return !TextUtils.isEmpty(mimeType) && mimeType.startsWith("video");
    }
}
