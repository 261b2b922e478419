package app.preview;

import android.content.Context;
import android.util.ArraySet;
import android.view.ViewGroup;

import app.filelist.FileItem;
import app.files.RecentFileItem;
import app.list.BindableViewHolder;
import app.transfer4.SortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * File list adapter that wraps each FileItem in a RecentFileItem carrying the sort order, shown as
 * list rows or as grid cells.
 */
public class FileListAdapter extends BaseAdapter2<RecentFileItem> {
    private SortType sortOrder = SortType.MODIFY_TIME;
    private boolean gridMode;

    public FileListAdapter(Context context) {
        super(context);
    }

    public Set<FileItem> getSelectedFiles() {
        Set<FileItem> fileItems = new ArraySet<>();
        for (RecentFileItem item : getCheckedItems()) {
            fileItems.add(item.file);
        }
        return fileItems;
    }

    public Set<RecentFileItem> getSelectedItems() {
        return getCheckedItems();
    }

    /**
     * List rows and grid cells are different holders, so each mode has its own view type.
     */
    @Override
    public int getItemViewType(int position) {
        return gridMode ? 1 : 0;
    }

    @Override
    public BindableViewHolder<RecentFileItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return RecentFileItem.createViewHolder(getContext(), parent, viewType == 1);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /**
     * Rows built after this call get the new order; call setItems again to apply it to the list.
     */
    public void setSortOrder(SortType sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setItems(List<FileItem> files) {
        List<RecentFileItem> items = null;
        if (files != null) {
            items = new ArrayList<>();
            for (FileItem file : files) {
                items.add(new RecentFileItem(file, sortOrder));
            }
        }
        setData(items);
    }
}
