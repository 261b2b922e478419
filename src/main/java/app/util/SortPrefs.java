/*
 * Stores per-screen sort orders and grid-or-list choices in one preference store that AccountPrefs
 * opens by name on every call. Each screen has its own key. Sort orders are saved as
 * SortType.getKey() strings and read back with SortType.valueOf, while grid choices are plain
 * booleans. The document picker has only a grid flag, and the file picker has only a sort order.
 */
package app.util;

import android.content.Context;

import com.miui.newmidrive.ui.widget.FileSortAndViewLayout;
import prefs.AccountPrefs;
import prefs.PrefStore;

public class SortPrefs {

    public static FileSortAndViewLayout.SortType getDocListSort(Context context, FileSortAndViewLayout.SortType defValue) {
        PrefStore prefs = getSortPrefs(context);
        String sortIndex = prefs.getString("doc_list_sort_index", defValue.getKey());
        // valueOf looks up a constant by name, so this works only while getKey returns a string
        // that names a constant; any other stored value throws IllegalArgumentException.
        return FileSortAndViewLayout.SortType.valueOf(sortIndex);
    }

    public static boolean getDocListGridView(Context context, boolean defValue) {
        PrefStore prefs = getSortPrefs(context);
        // The caller's default applies until a value has been stored.
        return prefs.getBoolean("doc_list_view_is_grid", defValue);
    }

    public static boolean getDocPickerGridView(Context context, boolean defValue) {
        PrefStore prefs = getSortPrefs(context);
        return prefs.getBoolean("doc_picker_view_is_grid", defValue);
    }

    public static FileSortAndViewLayout.SortType getFileListSort(Context context, FileSortAndViewLayout.SortType defValue) {
        PrefStore prefs = getSortPrefs(context);
        String sortIndex = prefs.getString("file_list_sort_index", defValue.getKey());
        // Same lookup as the document list, so a key mismatch throws here too.
        return FileSortAndViewLayout.SortType.valueOf(sortIndex);
    }

    public static boolean getFileListGridView(Context context, boolean defValue) {
        PrefStore prefs = getSortPrefs(context);
        return prefs.getBoolean("file_list_view_is_grid", defValue);
    }

    public static FileSortAndViewLayout.SortType getFilePickerSort(Context context, FileSortAndViewLayout.SortType defValue) {
        PrefStore prefs = getSortPrefs(context);
        String sortIndex = prefs.getString("file_picker_sort_index", defValue.getKey());
        // File picker sort, kept apart from the file list so each screen remembers its own order.
        return FileSortAndViewLayout.SortType.valueOf(sortIndex);
    }

    public static FileSortAndViewLayout.SortType getMusicListSort(Context context, FileSortAndViewLayout.SortType defValue) {
        PrefStore prefs = getSortPrefs(context);
        String sortIndex = prefs.getString("music_list_sort_index", defValue.getKey());
        // Same valueOf rule as the other sort getters.
        return FileSortAndViewLayout.SortType.valueOf(sortIndex);
    }

    private static PrefStore getSortPrefs(Context context) {
        // Every getter and setter reopens this store; no handle is kept between calls.
        return AccountPrefs.open(context, "sort_shared_prefs_name");
    }

    public static FileSortAndViewLayout.SortType getVideoListSort(Context context, FileSortAndViewLayout.SortType defValue) {
        PrefStore prefs = getSortPrefs(context);
        String sortIndex = prefs.getString("video_list_sort_index", defValue.getKey());
        // Same valueOf rule as the other sort getters.
        return FileSortAndViewLayout.SortType.valueOf(sortIndex);
    }

    public static void setDocListSort(Context context, FileSortAndViewLayout.SortType sortType) {
        PrefStore prefs = getSortPrefs(context);
        // Writes the key that getDocListSort reads; the key strings must match between each setter
        // and its getter.
        prefs.putString("doc_list_sort_index", sortType.getKey());
    }

    public static void setDocListGridView(Context context, boolean isGridView) {
        PrefStore prefs = getSortPrefs(context);
        // Pairs with getDocListGridView through the same key.
        prefs.putBoolean("doc_list_view_is_grid", isGridView);
    }

    public static void setDocPickerGridView(Context context, boolean isGridView) {
        PrefStore prefs = getSortPrefs(context);
        prefs.putBoolean("doc_picker_view_is_grid", isGridView);
    }

    public static void setFileListSort(Context context, FileSortAndViewLayout.SortType sortType) {
        PrefStore prefs = getSortPrefs(context);
        prefs.putString("file_list_sort_index", sortType.getKey());
    }

    public static void setFileListGridView(Context context, boolean isGridView) {
        PrefStore prefs = getSortPrefs(context);
        prefs.putBoolean("file_list_view_is_grid", isGridView);
    }

    public static void setFilePickerSort(Context context, FileSortAndViewLayout.SortType sortType) {
        PrefStore prefs = getSortPrefs(context);
        prefs.putString("file_picker_sort_index", sortType.getKey());
    }

    public static void setMusicListSort(Context context, FileSortAndViewLayout.SortType sortType) {
        PrefStore prefs = getSortPrefs(context);
        // Pairs with getMusicListSort; a typo in either key would silently fall back to the
        // default.
        prefs.putString("music_list_sort_index", sortType.getKey());
    }

    public static void setVideoListSort(Context context, FileSortAndViewLayout.SortType sortType) {
        PrefStore prefs = getSortPrefs(context);
        prefs.putString("video_list_sort_index", sortType.getKey());
    }

}
