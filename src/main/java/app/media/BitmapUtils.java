/*
 * Estimates a bitmap's byte size from its width, height and pixel config. It can also reverse that
 * estimate, finding which of four configs gives an exact byte count.
 */
package app.media;

import android.graphics.Bitmap;

public class BitmapUtils {
    private static final android.graphics.Bitmap.Config[] configs = { 
        android.graphics.Bitmap.Config.ALPHA_8, 
        android.graphics.Bitmap.Config.RGB_565, 
        android.graphics.Bitmap.Config.ARGB_8888, 
        android.graphics.Bitmap.Config.RGBA_F16 
        };

    public static int getBitmapSize(int w, int h, android.graphics.Bitmap.Config config) {
        return w * h * getBytesPerPixel(config);
    }

    private static int getBytesPerPixel(android.graphics.Bitmap.Config config) {
        // A null config is sized as ARGB_8888, which is 4 bytes per pixel.
        if ( config == null )
            config = android.graphics.Bitmap.Config.ARGB_8888;
        switch (config) {
            case RGBA_F16:
                return 8;
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            default:
                return 4;
        }
    }

    public static int getMaxCacheSize() {
        return 100 * 1024 * 1024;
    }

    /**
     * Configs are tried in the order ALPHA_8, RGB_565, ARGB_8888, RGBA_F16. For 10x10 with size
     * 200 it returns RGB_565, and it returns null when nothing matches.
     */
    public static android.graphics.Bitmap.Config findConfigForSize(int w, int h, int size) {
        for (android.graphics.Bitmap.Config config : configs) {
            if (size == getBitmapSize(w, h, config)) {
                return config;
            }
        }
        return null;
    }
}
