package app.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapTransformUtils {
    public static final Object lock = new Object();

    public static Bitmap applyOrientation(Bitmap bitmap, 
        Orientation orientation) {
            Bitmap newBitmap;
            if (bitmap != null) {
                if (!bitmap.isRecycled()) {
                    if (orientation == null) {
                        newBitmap = bitmap;
                    } else {
                        boolean mod = false;
                        Matrix matrix = new Matrix();
                        if (orientation.mirrored) {
                            matrix.postScale(-1, 1);
                            mod = true;
                        }
                        if (orientation.degrees != 0) {
                            matrix.postRotate(orientation.degrees);
                            mod = true;
                        }
                        if (mod) {
                            newBitmap = transformBitmap(bitmap, 0, 0, bitmap.getWidth(), 
                                bitmap.getHeight(), matrix, true, bitmap.getConfig());
                            if (newBitmap != bitmap) {
                                bitmap.recycle();
                            }
                        } else {
                            newBitmap = bitmap;
                        }
                    }
                } else {
                    newBitmap = bitmap;
                }
            } else {
                newBitmap = bitmap;
            }
            return newBitmap;
        }

    public static boolean isAvailable(Bitmap bitmap) {
        boolean avail = false;
        if (bitmap != null && !bitmap.isRecycled()) {
            avail = true;
        }
        return avail;
    }

    /**
     * Draws the given region of the source bitmap into a new bitmap of the given config,
     * applying the matrix if it is not the identity.
     * 
     * @param sourceBitmap  the source Bitmap
     * @param destX  the left of the source region
     * @param destY  the top of the source region
     * @param width  the width of the source region
     * @param height  the height of the source region
     * @param matrix  the Matrix, may be null
     * @param antiAlias  whether to filter the bitmap when it is transformed
     * @param config  the desired config for the resulting bitmap
     * @return the source bitmap itself when it is immutable and nothing would change,
     *         null when the source is not available
     */
    public static Bitmap transformBitmap(Bitmap sourceBitmap, int destX, int destY, int width, int height, 
        Matrix matrix, boolean antiAlias, Bitmap.Config config) {

        if (!isAvailable(sourceBitmap)) {
            return null;
        }
        if (!sourceBitmap.isMutable()
                && sourceBitmap.getConfig() == config 
                && destX == 0 && destY == 0 && width == sourceBitmap.getWidth() && height == sourceBitmap.getHeight()
                && (matrix == null || matrix.isIdentity())) {
            return sourceBitmap;
        }
        
        Rect srcR = new Rect(destX, destY, destX + width, destY + height);
        RectF dstR = new RectF(0, 0, width, height);
        Paint paint = null;
        RectF deviceRectG = null;
        Bitmap newBitmap;
        if (matrix != null && !matrix.isIdentity()) {
            boolean transformed = !matrix.rectStaysRect();
            deviceRectG = new RectF();
            matrix.mapRect(deviceRectG, dstR);
            newBitmap = Bitmap.createBitmap(Math.round(deviceRectG.width()), Math.round(deviceRectG.height()), config);
            paint = new Paint();
            paint.setFilterBitmap(antiAlias);
            if (transformed) {
                paint.setAntiAlias(true);
            }
        } else {
            newBitmap = Bitmap.createBitmap(width, height, config);
        }
        
        newBitmap.setDensity(sourceBitmap.getDensity());
        newBitmap.setPremultiplied(newBitmap.getConfig() == Bitmap.Config.ARGB_8888 && newBitmap.hasAlpha() || sourceBitmap.isPremultiplied());
        Canvas canvas = new Canvas(newBitmap);
        if (deviceRectG != null) {
            // move the mapped bounds back to the origin of the new bitmap
            canvas.translate(-deviceRectG.left, -deviceRectG.top);
            canvas.concat(matrix);
        }
        canvas.drawBitmap(sourceBitmap, srcR, dstR, paint);
        canvas.setBitmap(null);
        return newBitmap;
    }

    public static class Orientation {
        public final int orientationCode;
        public final int degrees;
        public final boolean mirrored;

        public Orientation(int orientationCode, int degrees, boolean mirrored) {
            this.orientationCode = orientationCode;
            this.degrees = degrees;
            this.mirrored = mirrored;
        }
    }
}
