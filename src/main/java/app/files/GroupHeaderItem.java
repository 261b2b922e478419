/*
 * Provides the header row that opens each group in a grouped grid, carrying the group's timestamp
 * and the inclusive adapter positions of its members. A selection flag and a set of chosen items
 * are set from outside; while selected, the view holder swaps the member count for a select-all or
 * select-nothing action and forwards taps on it with the group's range.
 */
package app.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;
import app.util.DateUtils;
import app.util.ResourceHelper;

import java.util.List;
import java.util.Set;

public class GroupHeaderItem extends ListGroupItem {
    public final long time;
    /**
     * start and end are inclusive adapter positions of the group's members, so the group holds end
     * - start + 1 items.
     */
    public final int start;
    public final int end;
    private boolean selected;
    /**
     * Chosen items of this group; it must be set before a selected header is bound, since bind
     * calls contains on it.
     */
    private Set<ListGroupItem> items;

    public GroupHeaderItem(long time, int start, int end) {
        super(GroupType.GROUP_HEADER);
        this.time = time;
        this.start = start;
        this.end = end;
    }

    public static BindableViewHolder<ListGroupItem> createViewHolder(Context context, ViewGroup parent) {
        return new HeaderViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.file_group_header_item, parent, false));
    }

    private static class HeaderViewHolder extends BindableViewHolder<ListGroupItem> {
        private final TextView timeText;
        private final TextView countText;
        private final TextView selectText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            timeText = itemView.findViewById(R.id.group_file_time);
            countText = itemView.findViewById(R.id.group_file_count);
            selectText = itemView.findViewById(R.id.select_text);
        }

        @Override
        public void bind(BaseAdapter2<ListGroupItem> adapter, int position) {
            List<ListGroupItem> items = adapter.getItems();
            // Binding does nothing unless the adapter has items and the row at this position
            // really is a GroupHeaderItem.
            if (items != null && !items.isEmpty() && adapter.getItem(position) instanceof GroupHeaderItem) {
                GroupHeaderItem header = (GroupHeaderItem) adapter.getItem(position);
                if (header.isSelected()) {
                    selectText.setVisibility(View.VISIBLE);
                    countText.setVisibility(View.GONE);
                    // Whole group already selected: offer to deselect it
                    boolean isSelectAll = true;
                    // contains relies on the members' equals, which for PictureGroupItem compares
                    // fileId; a single missing member turns the label back to select all.
                    for (int i = header.start; i <= header.end; i++) {
                        if (!header.getItems().contains(adapter.getItem(i))) {
                            isSelectAll = false;
                            break;
                        }
                    }
                    selectText.setText(isSelectAll ? R.string.text_select_nothing : R.string.text_select_all);
                } else {
                    selectText.setVisibility(View.GONE);
                    countText.setVisibility(View.VISIBLE);
                }
                timeText.setText(DateUtils.getRelativeTime(adapter.getContext(), header.time));
                // For a group spanning positions 3 to 7, this passes a quantity of 5 to the plural
                // string.
                countText.setText(ResourceHelper.getQuantityString(adapter.getContext(), R.plurals.text_group_count,
                    header.end - header.start + 1));
                // A new click listener is set on each bind and captures this header, so taps
                // report the range of the header currently bound; nothing happens while the
                // holder's listener is null.
                selectText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemDrag(v, header.start, header.end);
                        }
                    }
                });
            }
        }
    }

    public Set<ListGroupItem> getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setItems(Set<ListGroupItem> items) {
        this.items = items;
    }
}
