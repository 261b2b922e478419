/*
 * Binds ImageRecord entries to cells that show a remote image, a loading indicator and an optional
 * error caption. Each bind either starts a rounded, fit-center load from imageUrl or falls back to
 * the bundled default drawable. The load's listener hides the indicator when the load finishes, on
 * success or failure. The caption comes from ErrorMessages for the record's errorCode and is shown
 * or hidden on every bind.
 */
package app.preview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.cloud.file.ImageRecord;
import app.list.BindableViewHolder;
import app.log.Logger;
import app.util.ErrorMessages;
import app.util.ImageLoader;
import image.ImageRequest;

public class ImageRecommendAdapter extends BaseAdapter2<ImageRecord> {

    public ImageRecommendAdapter(Context context) {
        super(context);
    }

    @Override
    public BindableViewHolder<ImageRecord> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageRecommendHolder(
                LayoutInflater.from(getContext()).inflate(R.layout.preview_recommend_item_image,
                parent, false));
    }

    public static class ImageRecommendHolder extends BindableViewHolder<ImageRecord> {
        private final ImageView image;
        private final ImageView loadingView;
        private final TextView errorInfo;

        public ImageRecommendHolder(View itemView) {
            super(itemView);
            // The image view id comes from miuix.hybrid.R rather than the app's R, so the item
            // layout must use that id.
            image = itemView.findViewById(miuix.hybrid.R.id.image);
            loadingView = itemView.findViewById(R.id.loading_view);
            errorInfo = itemView.findViewById(R.id.err_info);
        }

        @Override
        public void bind(BaseAdapter2<ImageRecord> adapter, int position) {
            ImageRecord sourceInfo = adapter.getItem(position);
            if (!TextUtils.isEmpty( sourceInfo.imageUrl)) {
                // The indicator stays visible until one of the two listener callbacks runs; both
                // of them hide it.
                loadingView.setVisibility(View.VISIBLE);
                ImageLoader.loadRoundImage(adapter.getContext(), image, sourceInfo.imageUrl, 0,
                        R.drawable.common_default_image, ImageRequest.ScaleType.FIT_CENTER, new ImageRequest.RequestListener2() {
                    @Override
                    public boolean onResourceReady(Drawable resource, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        // After a successful load, the image view is stretched to fill its parent
                        // in both directions. The existing layout params are changed in place and
                        // set back so the view lays out again.
                        ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        image.setLayoutParams(layoutParams);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(Exception e, boolean isFirstResource) {
                        loadingView.setVisibility(View.GONE);
                        Logger.error("load image error:" + e);
                        return false;
                    }
                });
            } else {
                // With no URL, nothing remote is fetched: the indicator is hidden at once and the
                // default image is shown.
                loadingView.setVisibility(View.GONE);
                ImageLoader.loadResourceImage(adapter.getContext(), image, R.drawable.common_default_image);
            }
            String error = ErrorMessages.getErrorMessage(adapter.getContext(), sourceInfo.errorCode);
            // Both branches set the caption's visibility, so a recycled holder never keeps an
            // earlier record's caption. A null message means there is no text for this errorCode.
            if (error != null) {
                errorInfo.setVisibility(View.VISIBLE);
                errorInfo.setText(error);
            } else {
                errorInfo.setVisibility(View.GONE);
            }
        }
    }
}
