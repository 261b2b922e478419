/*
 * Supplies the divider row of a grouped list: a ListGroupItem tagged GROUP_DIVIDER whose view
 * holder inflates a divider layout and shows it on every row except the adapter's last one.
 */
package app.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miui.newmidrive.R;

import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;

public class DividerItem extends ListGroupItem {
    public DividerItem() {
        super(GroupType.GROUP_DIVIDER);
    }

    public static BindableViewHolder<ListGroupItem> createViewHolder(Context context, ViewGroup parent) {
        return new DividerViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_group_divider_phone, parent, false));
    }

    private static class DividerViewHolder extends BindableViewHolder<ListGroupItem> {

        public DividerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(BaseAdapter2<ListGroupItem> adapter, int position) {
            // INVISIBLE rather than GONE keeps the last divider's space in the layout; with 5
            // items, a divider at position 3 is shown and one at position 4 is hidden.
            itemView.setVisibility(position < adapter.getItemCount() - 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
