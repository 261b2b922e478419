/*
 * Wraps a file-list entry together with the sort order in effect, and builds either a grid or a
 * list view holder to display it. Both holders read the item back from the adapter by position;
 * the list holder shows an icon, title and a size-and-date line, while the grid holder shows a
 * title, an extension-based icon and a date. The date shown follows the sort type, and equality
 * uses only the wrapped file's fileId, so two wrappers of the same file match whatever their sort
 * type.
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
import app.filelist.FileException;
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

public class FileItem {
    public final app.filelist.FileItem file;
    /**
     * Decides which timestamp the holders display: LOCAL_TIME picks localModifyTime, and any other
     * value picks modifyTime.
     */
    public final SortType sortBy;

    public FileItem(app.filelist.FileItem file, SortType sortType) {
        this.file = file;
        this.sortBy = sortType;
    }

    /**
     * isGrid selects docs_grid_item with GridViewHolder; otherwise file_list_item with
     * ListViewHolder.
     */
    public static BindableViewHolder<FileItem> createViewHolder(
        Context context, ViewGroup parent, boolean isGrid) {
        if (isGrid) {
            return new GridViewHolder(LayoutInflater.from(context).inflate(
                R.layout.docs_grid_item, parent, false));
        }
        return new ListViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.file_list_item, parent, false));
    }

    private static class ListViewHolder extends BindableViewHolder<FileItem> {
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
        public void bind(BaseAdapter2<FileItem> adapter, int position) {
            FileItem item = adapter.getItem(position);
            // EmptyFilter and QuotaException types get a rounded thumbnail loaded through a
            // CacheKey of the file, falling back to the folder icon; all other types show the
            // resolver's icon as a resource image.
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
            titleView.setText(item.file.getTitle());
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getFileListTitleSize(adapter.getContext()));
             long modTime = (item.sortBy == SortType.LOCAL_TIME) ? item.file.localModifyTime : item.file.modifyTime;
             // FolderCategory entries and files whose size is -1 show only the timestamp; a
             // 2048-byte file, for example, instead shows its formatted size and the timestamp
             // through file_list_item_desc.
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

    private static class GridViewHolder extends BindableViewHolder<FileItem> {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView timeView;

        public GridViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon_default);
            titleView = itemView.findViewById(R.id.file_title);
            timeView = itemView.findViewById(R.id.modified_time);
        }

        @Override
        public void bind(BaseAdapter2<FileItem> adapter, int position) {
            FileItem item = adapter.getItem(position);
            titleView.setText(item.file.getTitle());
            // The cast requires every file shown in grid mode to have a FileException type; its
            // message is passed to the extension lookup, and any other type throws
            // ClassCastException.
            iconView.setImageResource(FileIconResolver.getIconForExtension(((FileException) item.file.type).message));
            long modTime = (item.sortBy == SortType.LOCAL_TIME) ? item.file.localModifyTime : item.file.modifyTime;
            // Grid cells use formatDate rather than the list holder's formatTimestamp.
            timeView.setText(DateFormatUtils.formatDate(modTime));
        }
    }

    /**
     * Matches on fileId alone, and hashCode hashes that same single field so the two stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileItem pathItem = (FileItem) o;
        return Objects.equals(file.fileId, pathItem.file.fileId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file.fileId);
    }
}
