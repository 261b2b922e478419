/*
 * Renders one upload or download task as a list row with an icon, a path, two formatted sizes,
 * status text, a circular progress view and an optional error line. The adapter calls
 * createViewHolder for each row view, then ViewHolder.bind for each position. bind reads the
 * TransferTaskItem at that position and its FileTask, and hands the status label to updateStatus
 * and the error line to showError. The item's checked flag, set from outside, hides the progress
 * view, and taps on that view go to the item's TaskClickListener.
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
import com.miui.newmidrive.ui.widget.CircleProgressView;

import app.cloud.file.ErrorInfo;
import app.filebrowser.FileIconResolver;
import app.filelist.EmptyFilter;
import app.filelist.FileTask;
import app.filelist.QuotaException;
import app.list.BindableViewHolder;
import app.log.Logger;
import app.preview.BaseAdapter2;
import app.util.DimensionResolver;
import app.util.ErrorInfoMapper;
import app.util.FormatUtils;
import app.util.ImageLoader;
import app.util.ResourceHelper;
import app.util.TaskUtils;
import upload.model.CacheKey;

/**
 * A list row for one FileTask in the transfer pool; its type field picks the icon path in bind,
 * while the status text and progress view use the task's own type.
 */
public class TransferTaskItem extends SelectableTaskItem {
    public final FileTask.TaskType type;
    public final TaskClickListener clickListener;
    /**
     * Row flag read by bind: when true the progress view is hidden; the constructor does not set
     * it, so a new item starts unchecked.
     */
    private boolean checked;

    public TransferTaskItem(FileTask data, FileTask.TaskType type, TaskClickListener clickListener) {
        // Registers the row as TASK_POOL kind and stores data as the task that bind reads back
        // through item.task.
        super(ListTaskItem.TaskType.TASK_POOL, data);
        this.type = type;
        this.clickListener = clickListener;
    }

    /**
     * Inflates transfer_list_item against parent without attaching it, leaving attachment to the
     * list, and wraps it in the holder that caches its child views.
     */
    public static BindableViewHolder<ListTaskItem> createViewHolder(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.transfer_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Looks up the row's views once in the constructor so bind only sets values on them.
     */
    private static class ViewHolder extends BindableViewHolder<ListTaskItem> {
        private final ImageView icon;
        private final TextView title;
        private final TextView progressText;
        private final TextView statusText;
        private final TextView errorText;
        private final CircleProgressView progressView;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(miuix.hybrid.R.id.icon);
            title = itemView.findViewById(R.id.file_title);
            progressText = itemView.findViewById(R.id.transfer_progress_text);
            statusText = itemView.findViewById(R.id.transfer_status);
            errorText = itemView.findViewById(R.id.transfer_err_msg);
            progressView = itemView.findViewById(R.id.progress_pie_view);
        }

        /**
         * Maps direction and state to a status string. WAITING_NETWORK shares one string for both
         * directions, the other four states have upload and download variants, and any other state
         * leaves the existing text. For example, UPLOAD with PAUSE shows pause_upload. Every type
         * other than UPLOAD takes the download strings.
         */
        private void updateStatus(Context context, FileTask.TaskType type, FileTask.TaskState state) {
            if (type == FileTask.TaskType.UPLOAD) {
                if (state == FileTask.TaskState.WAITING_NETWORK) {
                    statusText.setText(R.string.waiting_network);
                } else if (state == FileTask.TaskState.WAITING) {
                    statusText.setText(R.string.waiting_upload);
                } else if (state == FileTask.TaskState.RUNNING) {
                    statusText.setText(R.string.uploading);
                } else if (state == FileTask.TaskState.PAUSE) {
                    statusText.setText(R.string.pause_upload);
                } else if (state == FileTask.TaskState.FAIL) {
                    statusText.setText(R.string.upload_fail);
                }
            } else {
                if (state == FileTask.TaskState.WAITING_NETWORK) {
                    statusText.setText(R.string.waiting_network);
                } else if (state == FileTask.TaskState.WAITING) {
                    statusText.setText(R.string.waiting_download);
                } else if (state == FileTask.TaskState.RUNNING) {
                    statusText.setText(R.string.downloading);
                } else if (state == FileTask.TaskState.PAUSE) {
                    statusText.setText(R.string.pause_download);
                } else if (state == FileTask.TaskState.FAIL) {
                    statusText.setText(R.string.download_fail);
                }
            }
        }

        /**
         * Shows the error line only for a FAIL state with non-null errorInfo; otherwise GONE
         * removes it from layout so the row collapses. setSelected(true) is what lets a TextView
         * with marquee ellipsizing scroll the message.
         */
        private void showError(FileTask.TaskState state, ErrorInfo errorInfo) {
            if (FileTask.TaskState.FAIL == state && errorInfo != null) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(ErrorInfoMapper.getErrorMessage(itemView.getContext(), errorInfo));
                errorText.setSelected(true);
            } else {
                errorText.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(BaseAdapter2<ListTaskItem> adapter, int position) {
            // The cast assumes the adapter places only TransferTaskItem objects at positions bound
            // by this holder.
            TransferTaskItem item = (TransferTaskItem) adapter.getItem(position);
            FileTask task = item.task;
            // A cover image is loaded only when the failure is EmptyFilter or QuotaException;
            // every other case, including a null failure, shows the static icon for the task.
            // Uploads load from fileName and downloads through a CacheKey, each with the same
            // corner radius and with the static icon as fallback.
            if (task.failure instanceof EmptyFilter || task.failure instanceof QuotaException) {
                if (item.type == FileTask.TaskType.UPLOAD) {
                    // An empty or null fileName cannot be loaded, so it falls back to the static
                    // icon.
                    if (!TextUtils.isEmpty(task.fileName)) {
                        ImageLoader.loadCenterCropImage(adapter.getContext(), icon, task.fileName,
                                ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.trans_image_radius),
                                FileIconResolver.getIconForEntry(item.task));
                    } else {
                        icon.setImageResource(FileIconResolver.getIconForEntry(task));
                    }
                } else {
                    ImageLoader.loadCenterCropModelImage(adapter.getContext(),
                            icon, new CacheKey(item.task, 3),
                            ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.trans_image_radius),
                            FileIconResolver.getIconForEntry(item.task));
                }
            } else {
                icon.setImageResource(FileIconResolver.getIconForEntry(task));
            }
            title.setText(task.localPath);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getTransferFileNameTextSize(adapter.getContext()));
            String progressFormat = adapter.getContext().getString(R.string.transfer_progress_text);
            // Fills transfer_progress_text with two formatted sizes: createTime first and
            // totalBytes second.
            String
                    progress =
                    String.format(progressFormat, FormatUtils.formatStorageSize(adapter.getContext(), task.createTime),
                            FormatUtils.formatStorageSize(adapter.getContext(), task.totalBytes));
            progressText.setText(progress);
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getProgressStatusTextSize(adapter.getContext()));
            // Uses the task's own type, not item.type, to pick upload or download wording.
            updateStatus(adapter.getContext(), item.task.type, item.task.state);
            if (item.getChecked()) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.VISIBLE);
                // A zero totalBytes is logged with the path, createTime and size before
                // calcProgress receives it.
                if (item.task.totalBytes == 0){
                    Logger.log("name:"+item.task.localPath + " progress:"+ item.task.createTime + " size:"+item.task.totalBytes);
                }
                // Passes createTime, totalBytes and 100 to calcProgress and hands the result, the
                // state and the type to the progress view.
                progressView.updateStatus(item.task.state,
                        TaskUtils.calcProgress(item.task.createTime, item.task.totalBytes, 100), item.task.type);
            }
            showError(item.task.state, item.task.callbackInfo);
            // A new listener is set on every bind so a recycled row fires for the item now bound;
            // with no clickListener the tap does nothing.
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.clickListener != null){
                        item.clickListener.onClick(item.task);
                    }
                }
            });
        }
    }

    public interface TaskClickListener {
        void onClick(FileTask task);
    }
}
