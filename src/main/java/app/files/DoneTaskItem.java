/*
 * Renders a finished transfer task as a list row: the item holds a FileTask under the DONE_TASK
 * type, and its view holder pulls the task back out of the adapter by position to fill an icon, a
 * title and a status line. The icon is either a loaded thumbnail or a static resource, depending
 * on the task's failure type, and the status line combines size and date or shows the date alone.
 */
package app.files;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.filebrowser.FileIconResolver;
import app.filelist.EmptyFilter;
import app.filelist.FileTask;
import app.filelist.QuotaException;
import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;
import app.util.DimensionResolver;
import app.util.FormatUtils;
import app.util.ImageLoader;
import app.util.ResourceHelper;
import upload.model.CacheKey;

public class DoneTaskItem extends SelectableTaskItem {

    public DoneTaskItem(FileTask task) {
        super(TaskType.DONE_TASK, task);
    }

    public static BindableViewHolder<ListTaskItem> createViewHolder(
        Context context, ViewGroup parent) {
            return new TaskViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.transfer_done_list_item, parent, false));
    }

    private static class TaskViewHolder extends BindableViewHolder<ListTaskItem> {
        private final ImageView iconView;
        private final TextView titleView;
        private final TextView statusView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(miuix.hybrid.R.id.icon);
            titleView = itemView.findViewById(R.id.file_title);
            statusView = itemView.findViewById(R.id.file_status);
        }

        @Override
        public void bind(BaseAdapter2<ListTaskItem> adapter, int position) {
            // The cast requires the adapter to hand this holder only DoneTaskItem entries; any
            // other ListTaskItem at this position throws ClassCastException.
            DoneTaskItem item = (DoneTaskItem) adapter.getItem(position);
            FileTask task = item.task;
            // Thumbnails are loaded only when the failure is an EmptyFilter or QuotaException and
            // the file name is non-empty; every other task gets the resolver's static icon, which
            // also serves as the fallback drawable for both loads.
            if ((task.failure instanceof EmptyFilter ||
                task.failure instanceof QuotaException) && !TextUtils.isEmpty(task.fileName)) {
                // Uploads load through a CacheKey built from the task, while other task types load
                // by file name; both round their corners by trans_image_radius.
                if (task.type == FileTask.TaskType.UPLOAD) {
                    CacheKey cacheKey = new CacheKey(task, 3);
                    ImageLoader.loadCenterCropModelImage(adapter.getContext(), iconView, cacheKey,
                        ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.trans_image_radius),
                        FileIconResolver.getIconForEntry(task));
                } else {
                    ImageLoader.loadCenterCropImage(adapter.getContext(), iconView, task.fileName,
                        ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.trans_image_radius),
                        FileIconResolver.getIconForEntry(task));
                }
            } else {
                iconView.setImageResource(FileIconResolver.getIconForEntry(task));
            }
            titleView.setText(task.localPath);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getTransferFileNameTextSize(adapter.getContext()));
            long fileSize = task.totalBytes;
            // A totalBytes of -1 selects the no-size format with only the date; any other value,
            // including 0, is formatted as a storage size followed by the date taken from
            // task.transferredBytes.
            String statusText = fileSize == -1
                ? String.format(adapter.getContext().getString(R.string.file_status_text_no_size),
                    FormatUtils.formatMonthDay(adapter.getContext(), task.transferredBytes))
                : String.format(adapter.getContext().getString(R.string.file_status_text),
                    FormatUtils.formatStorageSize(adapter.getContext(), fileSize),
                        FormatUtils.formatMonthDay(adapter.getContext(), task.transferredBytes));
            statusView.setText(statusText);
            statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getProgressStatusTextSize(adapter.getContext()));
        }
    }
}
