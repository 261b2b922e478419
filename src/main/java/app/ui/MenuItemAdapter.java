/*
 * Adapts a Menu to a list view, showing only items that pass isItemVisible. Those items are copied
 * into a list at construction and again on each reload. Row views are inflated once and then
 * recycled. A holder stored under a keyed view tag gives quick access to each row's icon and title
 * views.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import res.LayoutIds;

import res.ViewIds;

import accessibility.ViewAccessibility;

import accessibility.ListAccessibility;

import java.util.ArrayList;

public class MenuItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Snapshot of the visible items, changed only by fillVisibleItems, so menu changes appear only
     * after reload.
     */
    private ArrayList<MenuItem> items;
    private LayoutInflater inflater;
    
    protected MenuItemAdapter(Context context, Menu menu) {
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        if (menu != null) {
            fillVisibleItems(menu, this.items);
        }
        this.context = context;
    }

    private void fillVisibleItems(Menu menu, ArrayList<MenuItem> items) {
        items.clear();
        if (menu != null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                MenuItem item = menu.getItem(i);
                if (isItemVisible(item)) {
                    items.add(item);
                }
            }
        }
    }

    /**
     * Subclasses can override this to filter differently; it is consulted only while the snapshot
     * is filled.
     */
    protected boolean isItemVisible(MenuItem item) {
        return item.isVisible();
    }

    @Override
    public MenuItem getItem(int position) {
        return this.items.get(position);
    }

    public void reload(Menu menu) {
        fillVisibleItems(menu, this.items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID can point to a different item after a reload that
        // changes the items.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = this.inflater.inflate(LayoutIds.menuItem, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.icon = view.findViewById(android.R.id.icon);
            holder.title = view.findViewById(android.R.id.text1);
            // The holder is stored under a keyed tag, leaving the plain view tag free. A recycled
            // view without that tag is still returned, but its content is left unchanged.
            view.setTag(ViewIds.holderTag, holder);
            ViewAccessibility.setup(view);
        }
        ListAccessibility.updatePosition(view, position, this.getCount());
        Object tag = view.getTag(ViewIds.holderTag);
        if (tag != null) {
            ViewHolder viewHolder = (ViewHolder) tag;
            MenuItem item = this.getItem(position);
            // A missing icon hides the view with GONE, so a recycled row does not keep a stale
            // image.
            if (item.getIcon() != null) {
                viewHolder.icon.setImageDrawable(item.getIcon());
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }

            viewHolder.title.setText(item.getTitle());
        }

        return view;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }
}
