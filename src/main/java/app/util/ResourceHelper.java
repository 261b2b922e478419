/*
 * Thin static lookups of colors, dimensions, drawables and strings through a Context's resources,
 * with no caching.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceHelper {
    public static int getColor(Context ctx, int resourceId) {
        return ctx.getResources().getColor(resourceId);
    }

    public static int getDimensionPixelSize(Context ctx, int resourceId) {
        return ctx.getResources().getDimensionPixelSize(resourceId);
    }

    public static Drawable getDrawable(Context ctx, int resourceId) {
        return ctx.getDrawable(resourceId);
    }

    /**
     * The quantity both picks the plural form and fills the format argument, so for a resource
     * like "%d files" a quantity of 3 gives "3 files".
     */
    public static String getQuantityString(Context context, int resourceId, int quantity) {
        return context.getResources().getQuantityString(resourceId, quantity, Integer.valueOf(quantity));
    }

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }
}
