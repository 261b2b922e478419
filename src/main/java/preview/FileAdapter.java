package preview;

import android.content.Context;
import android.util.ArraySet;
import android.view.ViewGroup;

import app.files.FileItem;
import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;
import app.transfer4.SortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Document list adapter: wraps each file in a FileItem row carrying the sort order, shown as list
 * rows or as grid cells.
 */
public class FileAdapter extends BaseAdapter2<FileItem> {
    private SortType sortBy = SortType.MODIFY_TIME;
    private boolean gridMode;

    public FileAdapter(Context context) {
        super(context);
    }

    public Set<FileItem> getSelectedItems() {
        return getCheckedItems();
    }

    public Set<app.filelist.FileItem> getSelectedFiles() {
        Set<app.filelist.FileItem> files = new ArraySet<>();
        for (FileItem item : getCheckedItems()) {
            files.add(item.file);
        }
        return files;
    }

    /**
     * List rows and grid cells are different holders, so each mode has its own view type.
     */
    @Override
    public int getItemViewType(int position) {
        return gridMode ? 1 : 0;
    }

    @Override
    public BindableViewHolder<FileItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return FileItem.createViewHolder(getContext(), parent, viewType == 1);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /**
     * Rows built after this call get the new order; call setData again to apply it to the list.
     */
    public void setSortBy(SortType sortBy) {
        this.sortBy = sortBy;
    }

    public void setData(List<app.filelist.FileItem> files) {
        List<FileItem> items = null;
        if (files != null) {
            items = new ArrayList<>();
            for (app.filelist.FileItem file : files) {
                items.add(new FileItem(file, sortBy));
            }
        }
        super.setData(items);
    }
}
