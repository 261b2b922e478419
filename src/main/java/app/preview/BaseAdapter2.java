package app.preview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.list.BindableViewHolder;
import app.list.ItemClickListener;

/**
 * The list adapter base: holds the items, binds them through BindableViewHolder, and keeps the
 * checked items of the edit (action) mode. Outside edit mode a long click on a selectable row
 * checks it and asks the selection listener for edit mode; inside edit mode a click toggles a
 * selectable row. Other clicks go to the item click listener.
 */
public abstract class BaseAdapter2<T> extends RecyclerView.Adapter<BindableViewHolder<T>> {

    /**
     * Told when the checked items change and when a long click asks for edit mode.
     */
    public interface SelectionListener {
        void onSelectionChanged();

        void onSelectionModeRequested();
    }

    private final Context context;
    private final List<T> items = new ArrayList<>();
    private final Set<T> checkedItems = new LinkedHashSet<>();
    private boolean editMode;
    private ItemClickListener itemClickListener;
    private SelectionListener selectionListener;

    private final ItemClickListener rowListener = new ItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (editMode && isSelectable(position)) {
                T item = getItem(position);
                if (!checkedItems.remove(item)) {
                    checkedItems.add(item);
                }
                notifyItemChanged(position);
                notifySelectionChanged();
            } else if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position);
            }
        }

        @Override
        public boolean onItemLongClick(View view, int position) {
            if (!editMode && selectionListener != null && isSelectable(position)) {
                checkedItems.add(getItem(position));
                selectionListener.onSelectionModeRequested();
                return true;
            }
            return itemClickListener != null && itemClickListener.onItemLongClick(view, position);
        }

        /**
         * In edit mode the rows from fromPosition to toPosition, both included, are checked, or
         * unchecked when all of their selectable rows already are.
         */
        @Override
        public void onItemDrag(View view, int fromPosition, int toPosition) {
            if (editMode) {
                List<T> range = new ArrayList<>();
                for (int i = fromPosition; i <= toPosition && i < getItemCount(); i++) {
                    if (isSelectable(i)) {
                        range.add(getItem(i));
                    }
                }
                if (checkedItems.containsAll(range)) {
                    checkedItems.removeAll(range);
                } else {
                    checkedItems.addAll(range);
                }
                notifyDataSetChanged();
                notifySelectionChanged();
            } else if (itemClickListener != null) {
                itemClickListener.onItemDrag(view, fromPosition, toPosition);
            }
        }
    };

    public BaseAdapter2(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    /**
     * Copies the items in; null empties the list. Checked items no longer listed are dropped. The
     * caller notifies the change.
     */
    public void setData(Collection<? extends T> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        checkedItems.retainAll(getItems());
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BindableViewHolder<T> holder, int position) {
        holder.bind(this, position);
        holder.bindClickListener(position, rowListener);
        holder.itemView.setActivated(editMode && checkedItems.contains(getItem(position)));
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    public boolean isSelectable(int position) {
        return true;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Leaving edit mode unchecks everything.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            checkedItems.clear();
        }
    }

    public Set<T> getCheckedItems() {
        return checkedItems;
    }

    public int getCheckableCount() {
        int count = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (isSelectable(i)) {
                count++;
            }
        }
        return count;
    }

    public void setAllChecked(boolean checked) {
        checkedItems.clear();
        if (checked) {
            for (int i = 0; i < getItemCount(); i++) {
                if (isSelectable(i)) {
                    checkedItems.add(getItem(i));
                }
            }
        }
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }
}
