package app.preview;

import android.content.Context;
import android.util.ArraySet;
import android.view.ViewGroup;

import app.filebrowser.GroupedItemBuilder;
import app.filelist.FileItem;
import app.filelist.FileListPage;
import app.files.DividerItem;
import app.files.GroupHeaderItem;
import app.files.ListGroupItem;
import app.files.PictureGroupItem;
import app.list.BindableViewHolder;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Picture grid grouped by day: a header per day, the day's pictures in columnCount columns, and a
 * divider after each group. Only the pictures can be checked.
 */
public class ImageListAdapter extends BaseAdapter2<ListGroupItem> {
    private final int columnCount;

    public ImageListAdapter(Context context, int columnCount) {
        super(context);
        this.columnCount = columnCount;
    }

    public Set<FileItem> getCheckedFiles() {
        Set<FileItem> files = new ArraySet<>();
        for (ListGroupItem item : getCheckedItems()) {
            if (item instanceof PictureGroupItem) {
                files.add(((PictureGroupItem) item).file);
            }
        }
        return files;
    }

    @Override
    public boolean isSelectable(int position) {
        return getItem(position) instanceof PictureGroupItem;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type.ordinal();
    }

    @Override
    public BindableViewHolder<ListGroupItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (ListGroupItem.GroupType.values()[viewType]) {
            case GROUP_HEADER:
                return GroupHeaderItem.createViewHolder(getContext(), parent);
            case GROUP_DIVIDER:
                return DividerItem.createViewHolder(getContext(), parent);
            default:
                return PictureGroupItem.createViewHolder(getContext(), parent, columnCount);
        }
    }

    /**
     * In edit mode a header offers to check or uncheck its whole group, judged on the checked set.
     */
    @Override
    public void onBindViewHolder(BindableViewHolder<ListGroupItem> holder, int position) {
        ListGroupItem item = getItem(position);
        if (item instanceof GroupHeaderItem) {
            ((GroupHeaderItem) item).setSelected(isEditMode());
            ((GroupHeaderItem) item).setItems(getCheckedItems());
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * Files that follow each other on the same day of their modify time form one group, so the
     * list keeps the loader's order.
     */
    public void setFiles(List<FileItem> files) {
        List<FileListPage> groups = new ArrayList<>();
        if (files != null) {
            List<FileItem> group = null;
            long groupTime = 0;
            for (FileItem file : files) {
                if (group == null || !DateUtils.isSameDay(file.modifyTime, groupTime)) {
                    group = new ArrayList<>();
                    groupTime = file.modifyTime;
                    groups.add(new FileListPage(groupTime, group));
                }
                group.add(file);
            }
        }
        setData(GroupedItemBuilder.buildItemList(groups));
    }
}
