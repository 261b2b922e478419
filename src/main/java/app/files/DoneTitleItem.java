/*
 * Builds the header row above finished transfers, holding a count that its view holder formats
 * into a localized "done" label with a capped number.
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

public class DoneTitleItem extends ListTaskItem {
    /**
     * Number of finished tasks shown in the header; only values above 500 are abbreviated.
     */
    public final int count;

    public DoneTitleItem(int count) {
        super(TaskType.DONE_TASK_TITLE);
        this.count = count;
    }

    public static BindableViewHolder<ListTaskItem> createViewHolder(Context context, ViewGroup parent) {
        return new TitleViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.transfer_done_title, parent, false));
    }

    private static class TitleViewHolder extends BindableViewHolder<ListTaskItem> {
        private final TextView countText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.done_text);
        }

        @Override
        public void bind(BaseAdapter2<ListTaskItem> adapter, int position) {
            DoneTitleItem item = (DoneTitleItem) adapter.getItem(position);
            // Caps the displayed number: a count of 500 shows as "500", while 501 or more shows as
            // "500+".
            String countStr = item.count > 500 ? "500+" : item.count + "";
            // The format string receives two arguments, the localized transfer_done word and the
            // count string.
            String text = String.format(adapter.getContext().getString(R.string.transfer_done_file_count),
                    adapter.getContext().getString(R.string.transfer_done), countStr);
            countText.setText(text);
        }
    }
}
