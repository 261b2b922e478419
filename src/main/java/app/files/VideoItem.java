/*
 * Renders a video file as a list row with a cover image, a title and a description of size and
 * time. VideoItem pairs a FileItem with a SortType. Equality and hashing use only the file's
 * fileId, so two items for the same file compare equal whatever their SortType. The adapter
 * creates VideoViewHolder through createViewHolder and calls bind for each position.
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

import java.util.Objects;

import app.filelist.FileItem;
import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;
import app.transfer4.SortType;
import app.util.DateFormatUtils;
import app.util.DimensionResolver;
import app.util.FormatUtils;
import app.util.ImageLoader;
import app.util.ResourceHelper;
import upload.model.CacheKey;

public class VideoItem {
    public final FileItem file;
    /**
     * Chooses which timestamp the description shows: LOCAL_TIME uses localModifyTime, any other
     * value uses modifyTime.
     */
    public final SortType timeType;

    public VideoItem(FileItem file, SortType timeType) {
        this.file = file;
        this.timeType = timeType;
    }

    public static BindableViewHolder<VideoItem> createViewHolder(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(itemView);
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal when the other object has exactly this class and both fileIds are
        // equal or both are null, so a subclass instance never equals a VideoItem.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VideoItem videoItem = (VideoItem) o;
        return Objects.equals(file.fileId, videoItem.file.fileId);
    }

    @Override
    public int hashCode() {
        // Hashes only fileId to stay consistent with equals, so items for the same file land in
        // the same hash bucket.
        return Objects.hash(file.fileId);
    }

    private static class VideoViewHolder extends BindableViewHolder<VideoItem> {
        private final ImageView cover;
        private final TextView title;
        private final TextView description;

        public VideoViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.video_cover);
            title = itemView.findViewById(R.id.file_title);
            description = itemView.findViewById(R.id.file_desc);
        }

        @Override
        public void bind(BaseAdapter2<VideoItem> adapter, int position) {
            VideoItem item = (VideoItem) adapter.getItem(position);
            // A local file with an empty or null path gets the default image. A local file with a
            // path, and every remote file, loads through a CacheKey with the video corner radius,
            // falling back to the same default image.
            if (item.file.isLocal()) {
                if (TextUtils.isEmpty(item.file.getFilePath())) {
                    cover.setImageResource(R.drawable.common_default_image);
                } else {
                    ImageLoader.loadCenterCropModelImage(adapter.getContext(), cover, new CacheKey(item.file, 3),
                            ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.video_cover_image_radius), R.drawable.common_default_image);
                }
            } else {
                ImageLoader.loadCenterCropModelImage(adapter.getContext(), cover, new CacheKey(item.file, 3),
                        ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.video_cover_image_radius), R.drawable.common_default_image);
            }
            title.setText(item.file.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getFileListTitleSize(adapter.getContext()));
            long time;
            // For example, LOCAL_TIME shows the file's local modification time, while any other
            // sort type shows the modifyTime field.
            if (item.timeType == SortType.LOCAL_TIME) {
                time = item.file.localModifyTime;
            } else {
                time = item.file.modifyTime;
            }
            // Fills file_list_item_desc with the formatted size and then the formatted timestamp.
            String fileDesc =
                    String.format(adapter.getContext().getString(R.string.file_list_item_desc),
                            FormatUtils.formatStorageSize(adapter.getContext(), item.file.size),
                            DateFormatUtils.formatTimestamp(time));
            description.setText(fileDesc);
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionResolver.getFileListDescSize(adapter.getContext()));
        }
    }

}
