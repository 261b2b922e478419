/*
 * Shows FileItem rows, each with an icon, a title and a formatted modification time, in the
 * file_list_item layout. The adapter keeps its own row list, which setItems refills and getItems
 * hands to BaseAdapter2. FileListHolder reads each row back through adapter.getItem when it binds.
 */
package app.preview;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.List;

import app.filebrowser.FileIconResolver;
import app.filelist.FileItem;
import app.list.BindableViewHolder;
import app.util.DateFormatUtils;
import app.util.DimensionResolver;

public class FileListAdapter3 extends BaseAdapter2<FileItem> {
    /**
     * The adapter owns this list. setItems copies elements into it rather than keeping the
     * caller's list, so later changes to that list are not seen here.
     */
    private List<FileItem> items = new ArrayList<>();

    public FileListAdapter3(Context context) {
        super(context);
    }

    @Override
    public List<FileItem> getItems() {
        return items;
    }

    @Override
    public BindableViewHolder<FileItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileListHolder(
                LayoutInflater.from(getContext()).inflate(R.layout.file_list_item, parent, false));
    }

    /**
     * A null argument is ignored and the current rows stay. This method does not notify the
     * adapter of the change.
     */
    public void setItems(List<FileItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    private static class FileListHolder extends BindableViewHolder<FileItem> {
        private final ImageView icon;
        private final TextView title;
        private final TextView desc;

        public FileListHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.file_icon);
            title = itemView.findViewById(R.id.file_title);
            desc = itemView.findViewById(R.id.file_desc);
        }

        @Override
        public void bind(BaseAdapter2<FileItem> adapter, int position) {
            FileItem item = adapter.getItem(position);
            icon.setImageResource(FileIconResolver.getIconForFolder(item));
            title.setText(item.getTitle());
            // Both text sizes come from DimensionResolver and are applied as raw pixels on every
            // bind, so COMPLEX_UNIT_PX must match the unit those getters return.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getFileListTitleSize(adapter.getContext()));
            desc.setText(DateFormatUtils.formatTimestamp(item.modifyTime));
            desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getFileListDescSize(adapter.getContext()));
        }
    }
}
