/*
 * Builds option objects for two navigation bars. Each pairs parallel arrays of string ids and
 * drawable ids and feeds them, together with resource ids for sizes, colors and backgrounds, to
 * the widget's builder. The default bar shows four category entries on a single row. The upload
 * bar adds two more entries and wraps into rows whose width depends on the beta flag.
 */
package app.filebrowser;

import android.content.Context;

import com.miui.newmidrive.R;
import com.miui.newmidrive.ui.widget.NavigationLayout;

import app.config.FeatureFlags;
import app.util.DimensionResolver;

public class NavigationFactory {
    public static NavigationLayout.ItemOptions createDefaultNavigation(Context context) {
        // The arrays are parallel: index i in ids and in drawables describes the same entry, and
        // ids.length sets the item count.
        Integer[] ids = new Integer[]{R.string.category_image, R.string.category_document, R.string.category_video, R.string.category_music};
        Integer[] drawables = new Integer[]{R.drawable.ic_navigation_image, R.drawable.ic_navigation_document, R.drawable.ic_navigation_video, R.drawable.ic_navigation_music};
        // The only value computed from the context is the DimensionResolver result; every other
        // argument is a resource id resolved later by the widget.
        return (new NavigationLayout.ItemOptionsBuilder()).setAllItemSize(ids.length).setSingleRow(true).setItemTexts(drawables).setItemBadges(ids).setTextSize(R.color.navigation_text_color).setNormalBackground(R.dimen.file_top_navigation_item).setPressedBackground(R.dimen.file_top_navigation_icon_bottom_margin).setTextColor(DimensionResolver.getFileTopNavNameSize(context)).setShowDivider(false).setItemHeight(R.dimen.file_top_navigation_bar_height).setItemWidth(R.dimen.navigation_item_width).build();
    }

    public static NavigationLayout.ItemOptions createUploadNavigation(Context context) {
        // Six entries, the four categories plus file and folder, kept in the same order in both
        // arrays.
        Integer[] ids = new Integer[]{R.string.category_image, R.string.category_document, R.string.category_video, R.string.category_music, R.string.category_file, R.string.category_folder};
        Integer[] drawables = new Integer[]{R.drawable.ic_navigation_image, R.drawable.ic_navigation_document, R.drawable.ic_navigation_video, R.drawable.ic_navigation_music, R.drawable.ic_file, R.drawable.ic_folder};
        // Release builds put 4 items per row (six items give rows of 4 and 2); beta builds put 3
        // per row (two rows of 3).
        return (new NavigationLayout.ItemOptionsBuilder()).setAllItemSize(ids.length).setEachRowSize(!FeatureFlags.isBetaBuild ? 4 : 3).setItemTexts(drawables).setItemBadges(ids).setTextSize(R.color.navigation_text_color).setNormalBackground(R.dimen.upload_icon_size).setTextColor(DimensionResolver.getFileUploadDialogNameSize(context)).setShowDivider(false).setItemHeight(R.dimen.file_upload_dialog_item_height).setItemWidth(R.dimen.upload_item_width).setRowDividerHeight(R.dimen.upload_line_spacing).build();
    }
}
