/*
 * Represents one picture cell of a grouped grid, linking a file to the GroupHeaderItem of its
 * group. Its view holder fixes a square size for the picture once, when the holder is created,
 * from the screen width and column count. On each bind it loads a local image by path or a remote
 * one through a CacheKey, using a default image as placeholder and fallback. Equality and hashing
 * use only the file's fileId, which lets headers test membership in their selected-item sets.
 */
package app.files;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miui.newmidrive.R;

import app.config.FeatureFlags;
import app.filelist.FileItem;
import app.list.BindableViewHolder;
import app.preview.BaseAdapter2;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ResourceHelper;
import upload.model.CacheKey;

import java.util.Objects;

public class PictureGroupItem extends ListGroupItem {
    public final FileItem file;
    /**
     * The group this cell belongs to; it is not part of equals or hashCode.
     */
    public final GroupHeaderItem header;

    public PictureGroupItem(FileItem file, GroupHeaderItem header) {
        super(GroupType.GROUP_GRID_CONTENT);
        this.file = file;
        this.header = header;
    }

    public static BindableViewHolder<ListGroupItem> createViewHolder(
        Context context, ViewGroup parent, int columnCount) {
        return new PictureViewHolder(LayoutInflater.from(context)
            .inflate(R.layout.item_group_picture_layout, parent, false), columnCount);
    }

    private static class PictureViewHolder extends BindableViewHolder<ListGroupItem> {
        private final int columnCount;
        private final ImageView pictureView;

        public PictureViewHolder(View itemView, int columnCount) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.picture);
            this.columnCount = columnCount;
            // Sizing happens in the constructor, so a holder keeps its size for its whole life; a
            // changed column count needs new holders.
            adjustSize(itemView);
        }

        // Square cell sized so that columnCount pictures fill the screen width
        private void adjustSize(View itemView) {
            int screenWidth = DensityUtils.getScreenWidth(itemView.getContext());
                // Subtracts the gaps between columns and the margins on both sides before
                // dividing; for example, a 1080 px screen with 3 columns, a 6 px gap and 12 px
                // margins gives (1080 - 12 - 24) / 3 = 348 px, and integer division drops any
                // remainder.
                int itemWidth = (screenWidth - ResourceHelper.getDimensionPixelSize(itemView.getContext(), R.dimen.pic_margin_horizontal)
                    * (columnCount - 1) - ResourceHelper.getDimensionPixelSize(itemView.getContext(), R.dimen.group_item_margin) * 2)/ columnCount;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pictureView.getLayoutParams();
                // Width and height are set to the same value to keep the cell square.
                params.width = params.height = itemWidth - (FeatureFlags.isBetaBuild ? 6 : 2);
                pictureView.setLayoutParams(params);
        }

        @Override
        public void bind(BaseAdapter2<ListGroupItem> adapter, int position) {
            PictureGroupItem item = (PictureGroupItem) adapter.getItem(position);
            // Local files with an empty path skip loading and show the default image directly.
            if (item.file.isLocal()) {
                if (!TextUtils.isEmpty(item.file.getFilePath())) {
                    ImageLoader.loadCenterCropImage(adapter.getContext(), pictureView, item.file.getFilePath(),
                        ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.grid_pic_image_radius), R.drawable.common_default_image);
                } else {
                    pictureView.setImageResource(R.drawable.common_default_image);
                }
            } else {
                ImageLoader.loadCenterCropModelImage(adapter.getContext(), pictureView, new CacheKey(item.file, 3),
                    ResourceHelper.getDimensionPixelSize(adapter.getContext(), R.dimen.grid_pic_image_radius), R.drawable.common_default_image);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PictureGroupItem pathItem = (PictureGroupItem) o;
        return Objects.equals(file.fileId, pathItem.file.fileId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file.fileId);
    }
}
