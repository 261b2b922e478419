/*
 * Shows SourceInfo entries as square cards in two columns, each with a rounded image and a name.
 * Each holder sizes its card once, from the screen width, when it is created. bind then loads the
 * image from the entry's path and sets the name.
 */
package app.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.cloud.file.SourceInfo;
import app.list.BindableViewHolder;
import app.util.DensityUtils;
import app.util.ImageLoader;
import app.util.ResourceHelper;
import image.ImageRequest;

public class PreviewRecommendAdapter extends BaseAdapter2<SourceInfo> {

    public PreviewRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public BindableViewHolder<SourceInfo> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewRecommendHolder(
                LayoutInflater.from(getContext()).inflate(R.layout.preview_recommend_item,
                        parent, false));
    }

    public static class PreviewRecommendHolder extends BindableViewHolder<SourceInfo> {
        private final LinearLayout container;
        private final ImageView image;
        private final TextView title;

        public PreviewRecommendHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.recommend_item);
            image = itemView.findViewById(miuix.hybrid.R.id.image);
            title = itemView.findViewById(miuix.hybrid.R.id.title);
            adjustItemSize(itemView);
        }

        /**
         * Card width is half of the screen width that remains after one middle margin and two side
         * margins, using integer division, minus 2 px; height equals width. Example: a 1080 px
         * screen with a 30 px middle margin and 40 px side margins gives (1080 - 30 - 80) / 2 =
         * 485, so the card is 483 by 483.
         */
        private void adjustItemSize(View itemView) {
            int itemWidth = (DensityUtils.getScreenWidth(itemView.getContext()) -
                    ResourceHelper.getDimensionPixelSize(itemView.getContext(), R.dimen.recommend_item_margin_middle) -
                    ResourceHelper.getDimensionPixelSize(itemView.getContext(), R.dimen.recommend_item_margin_side)
                    * 2) / 2;
            // The cast requires the card's layout params to be RelativeLayout params, that is, a
            // RelativeLayout parent in the item layout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            params.height = params.width = itemWidth - 2;
            container.setLayoutParams(params);

        }

        @Override
        public void bind(BaseAdapter2<SourceInfo> adapter, int position) {
            SourceInfo sourceInfo = adapter.getItem(position);
            String sourceUrl = sourceInfo.path;

            // With an empty path, nothing is loaded and only the title is set.
            if (!TextUtils.isEmpty (sourceUrl)) {
                ImageLoader.loadRoundImageNoSize(adapter.getContext(), image, sourceUrl,
                        ResourceHelper.getDimensionPixelSize(adapter.getContext(),
                                R.dimen.recent_pic_radius),
                        R.drawable.ic_ptp_blank,
                        ImageRequest.ScaleType.CENTER_CROP,
                        new ImageRequest.RequestListener2() {
                    @Override
                    public boolean onResourceReady(Drawable resource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(Exception e, boolean isFirstResource) {
                        // Switches the view to CENTER scaling after a failed load. bind does not
                        // set the scale type elsewhere, so this holder keeps CENTER for later
                        // binds.
                        image.setScaleType(ImageView.ScaleType.CENTER);
                        return false;
                    }
                });
            }
            title.setText(sourceInfo.name);
        }
    }
}
