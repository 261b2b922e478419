/*
 * Wraps FileItems in VideoItem rows for a selectable list and maps checked rows back to files.
 * setFiles builds one VideoItem per file with the current sort type and passes the list to
 * setData. getSelectedFiles unwraps the checked rows into a set.
 */
package app.preview;

import android.content.Context;
import android.util.ArraySet;
import android.view.ViewGroup;

import app.filelist.FileItem;
import app.files.VideoItem;
import app.list.BindableViewHolder;
import app.transfer4.SortType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class SortedFileAdapter extends BaseAdapter2<VideoItem> {
    /**
     * Read only when setFiles builds rows, so setSortType must be called before setFiles to affect
     * them.
     */
    private SortType sortType = SortType.MODIFY_TIME;

    public SortedFileAdapter(Context context) {
        super(context);
    }

    private Set<FileItem> toFileSet(Collection<VideoItem> items) {
        // An ArraySet keeps one entry per equal FileItem, so two checked rows that wrap equal
        // files yield a single entry.
        Set<FileItem> fileItems = new ArraySet<>();
        for (VideoItem item : items) {
            fileItems.add(item.file);
        }
        return fileItems;
    }

    /**
     * A null input returns null, and that null is passed straight to setData.
     */
    private List<VideoItem> toItems(Collection<FileItem> files) {
        if (files != null) {
            List<VideoItem> items = new ArrayList<>();
            for (FileItem file : files) {
                items.add(new VideoItem(file, sortType));
            }
            return items;
        }
        return null;
    }

    public Set<FileItem> getSelectedFiles() {
        return toFileSet(getCheckedItems());
    }

    @Override
    public BindableViewHolder<VideoItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        return VideoItem.createViewHolder(getContext(), parent);
    }

    public void setFiles(List<FileItem> files) {
        setData(toItems(files));
    }

    public void setSortType(SortType sortType) {
        this.sortType = sortType;
    }
}
