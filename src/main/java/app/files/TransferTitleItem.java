/*
 * Renders a header row for a group of transfer tasks: a title built from the direction and the
 * task count, and a button that acts on the whole group. The adapter creates TitleViewHolder
 * through createViewHolder and calls bind for each position, and taps go to the item's
 * TitleActionListener.
 */
package app.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.filelist.FileTask;
import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;

/**
 * Immutable header data: count and paused are fixed at construction, so changing the label needs a
 * new item.
 */
public class TransferTitleItem extends ListTaskItem {
    public final int count;
    public final boolean paused;
    public final FileTask.TaskType type2;
    public final TitleActionListener listener;

    public TransferTitleItem(int count, boolean paused, FileTask.TaskType bType, TitleActionListener listener) {
        // Registers the row as TASK_POOL_TITLE kind.
        super(TaskType.TASK_POOL_TITLE);
        this.count = count;
        this.paused = paused;
        this.type2 = bType;
        this.listener = listener;
    }

    public static BindableViewHolder<ListTaskItem> createViewHolder(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.transfer_task_title, parent, false);
        return new TitleViewHolder(itemView);
    }

    private static class TitleViewHolder extends BindableViewHolder<ListTaskItem> {
        private final TextView titleText;
        private final TextView controlAllButton;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.task_title_text);
            controlAllButton = itemView.findViewById(R.id.control_all);
        }

        @Override
        public void bind(BaseAdapter2<ListTaskItem> adapter, int position) {
            TransferTitleItem item = (TransferTitleItem) adapter.getItem(position);
            String type = "";
            // DOWNLOAD takes the downloading string; every other type, UPLOAD included, takes
            // uploading.
            if (item.type2 == FileTask.TaskType.DOWNLOAD) {
                type = adapter.getContext().getString(R.string.downloading);
            } else {
                type = adapter.getContext().getString(R.string.uploading);
            }
            String format = adapter.getContext().getString(R.string.transfer_file_count);
            // count is appended to an empty string, so it is passed to the format as a String
            // argument; for example, DOWNLOAD with count 3 passes the downloading string and "3".
            String title = String.format(format, type, item.count + "");
            titleText.setText(title);
            // When paused is true the button shows pause_all and a tap calls pauseAll; when false
            // it shows continue_all and a tap calls resumeAll.
            if (item.paused) {
                controlAllButton.setText(R.string.pause_all);
            } else {
                controlAllButton.setText(R.string.continue_all);
            }
            controlAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the button do nothing.
                    if (item.listener != null) {
                        if (item.paused) {
                            item.listener.pauseAll();
                        } else {
                            item.listener.resumeAll();
                        }
                    }
                }
            });
        }
    }

    public interface TitleActionListener {

        void pauseAll();

        void resumeAll();
    }
}
