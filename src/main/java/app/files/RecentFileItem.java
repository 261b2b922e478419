/*
 * Wraps a file entry and the active sort order for the recent-files list, offering a grid or list
 * view holder chosen at creation time. Both holders fetch the item from the adapter by position;
 * the list holder fills an icon, a title and a size-and-date line, and the grid holder fills the
 * title and icon only. Icons are thumbnails for EmptyFilter and QuotaException types and resolver
 * icons otherwise. Equality and hashing use only the file's fileId, so wrappers of the same file
 * with different sort orders are equal.
 */
package app.files;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.filebrowser.FileIconResolver;
import app.filelist.EmptyFilter;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.filelist.QuotaException;
import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;
import app.transfer4.SortType;
import app.util.DateFormatUtils;
import app.util.DimensionResolver;
import app.util.FormatUtils;
import app.util.ImageLoader;
import app.util.ResourceHelper;
import upload.model.CacheKey;

import java.util.Objects;

public class RecentFileItem {
    public final FileItem file;
    /**
     * Selects the timestamp the list holder shows: LOCAL_TIME uses localModifyTime, and any other
     * value uses modifyTime; the grid holder ignores it.
     */
    public final SortType sortBy;

    public RecentFileItem(FileItem file, SortType sortType) {
        this.file = file;
        this.sortBy = sortType;
    }

    /**
     * isGrid picks files_grid_item with GridViewHolder; otherwise the file_list_item layout with
     * ListViewHolder.
     */
    public static BindableViewHolder<RecentFileItem> createViewHolder(
        Context context, ViewGroup parent, boolean isGrid) {
        if (isGrid) {
            return new GridViewHolder(LayoutInflater.from(context).inflate(
                R.layout.files_grid_item, parent, false));
        }
        return new ListViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.file_list_item, parent, false));
    }

    /**
     * Caches its three child views in the constructor so that bind only sets content.
     */
    private static class ListViewHolder extends BindableViewHolder<RecentFileItem> {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView descView;

        public ListViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.file_icon);
            titleView = itemView.findViewById(R.id.file_title);
            descView = itemView.findViewById(R.id.file_desc);
        }

        @Override
        public void bind(BaseAdapter2<RecentFileItem> adapter, int position) {
            RecentFileItem item = adapter.getItem(position);
            // Thumbnails are loaded through a CacheKey of the file with the recent_pic_radius
            // corner radius and the folder icon as fallback; other types show that icon directly.
            if (item.file.type instanceof EmptyFilter ||
                item.file.type instanceof QuotaException) {
                ImageLoader.loadCenterCropModelImage(adapter.getContext(), iconView,
                    new CacheKey(item.file, 3),
                    ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.recent_pic_radius),
                    FileIconResolver.getIconForFolder(item.file));
            } else {
                ImageLoader.loadResourceImage(adapter.getContext(), iconView,
                    FileIconResolver.getIconForFolder(item.file));
            }
            titleView.setText(item.file.getTitle());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getFileListTitleSize(adapter.getContext()));
            long modTime = (item.sortBy == SortType.LOCAL_TIME) ? item.file.localModifyTime : item.file.modifyTime;
            // FolderCategory entries and files with size -1 show the timestamp alone; a sized
            // file, for example 5 MB, shows its formatted size followed by the timestamp through
            // file_list_item_desc.
            String descText = item.file.type instanceof FolderCategory
            || item.file.size == -1
                ? DateFormatUtils.formatTimestamp(modTime)
                : String.format(adapter.getContext().getString(R.string.file_list_item_desc),
                FormatUtils.formatStorageSize(adapter.getContext(), item.file.size),
                        DateFormatUtils.formatTimestamp(modTime));
            descView.setText(descText);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getFileListDescSize(adapter.getContext()));
        }
    }

    private static class GridViewHolder extends BindableViewHolder<RecentFileItem> {
        private final ImageView iconView;
        private final TextView titleView;

        public GridViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_default);
            titleView = itemView.findViewById(R.id.file_title);
        }

        @Override
        public void bind(BaseAdapter2<RecentFileItem> adapter, int position) {
            RecentFileItem item = adapter.getItem(position);
            titleView.setText(item.file.getTitle());
            // Same thumbnail choice as the list holder but with grid_recent_pic_radius, and no
            // date is displayed in grid mode.
            if (item.file.type instanceof EmptyFilter ||
                item.file.type instanceof QuotaException) {
                ImageLoader.loadCenterCropModelImage(adapter.getContext(), iconView,
                    new CacheKey(item.file, 3),
                    ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.grid_recent_pic_radius),
                    FileIconResolver.getIconForFolder(item.file));
            } else {
                ImageLoader.loadResourceImage(adapter.getContext(), iconView,
                    FileIconResolver.getIconForFolder(item.file));
            }
        }
    }

    /**
     * Equality compares only fileId, and hashCode hashes that same field, so set and diff lookups
     * treat one file as one item.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RecentFileItem pathItem = (RecentFileItem) o;
        return Objects.equals(file.fileId, pathItem.file.fileId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file.fileId);
    }
}
