/*
 * Describes one segment of a path bar, with its label, text colour resource, delimiter icon
 * resource and a flag for the trailing delimiter; the view holder applies these to a text view and
 * an image view each time a position is bound.
 */
package app.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;

public class PathItem {
    public final String name;
    public final int textColorRes;
    public final int iconRes;
    public final boolean showDelimiter;

    public PathItem(String name, int textColorRes, int iconRes, boolean showDelimiter) {
        this.name = name;
        this.textColorRes = textColorRes;
        this.iconRes = iconRes;
        this.showDelimiter = showDelimiter;
    }

    public static BindableViewHolder<PathItem> createViewHolder(Context context, ViewGroup parent) {
        return new PathViewHolder(LayoutInflater.from(context).inflate(R.layout.picker_path_item, parent, false));
    }

    private static class PathViewHolder extends BindableViewHolder<PathItem> {
        private final TextView pathText;
        private final ImageView delimiterView;

        public PathViewHolder(View itemView) {
            super(itemView);
            pathText = itemView.findViewById(R.id.path_item);
            delimiterView = itemView.findViewById(R.id.delimiter);
        }

        @Override
        public void bind(BaseAdapter2<PathItem> adapter, int position) {
            PathItem item = adapter.getItem(position);
            // textColorRes and iconRes must be valid resource ids, since both are resolved
            // directly on every bind.
            pathText.setTextColor(adapter.getContext().getResources().getColor(item.textColorRes));
            delimiterView.setImageDrawable(adapter.getContext().getDrawable(item.iconRes));
            pathText.setText(item.name);
            // Only the last segment can hide its delimiter, and only when showDelimiter is false;
            // earlier segments show it regardless of the flag. Visibility is set on both branches
            // because holders are reused.
            if (position == adapter.getItemCount() - 1 && !item.showDelimiter) {
                delimiterView.setVisibility(View.GONE);
            } else {
                delimiterView.setVisibility(View.VISIBLE);
            }
        }
    }
}
