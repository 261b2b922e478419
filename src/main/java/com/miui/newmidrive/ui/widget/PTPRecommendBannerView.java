/*
 * Recommendation banner showing a file icon and title, with preview, save, all and close taps
 * routed to one OnBannerClickListener. Listener calls are skipped when none is set, but the
 * preview and all taps still record click statistics for the main_file page. bindBanner only fills
 * the icon and title; it does not change visibility or listeners.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.stats.StatHelper;
import app.util.ImageLoader;
import app.util.ResourceHelper;

public class PTPRecommendBannerView extends LinearLayout {

    private Context context;
    private LinearLayout bannerContent;
    private ImageView fileIcon;
    private TextView fileTitle;
    private LinearLayout operationLayout;
    private TextView saveText;
    private TextView allText;
    private ImageView closeIcon;
    private OnBannerClickListener bannerClickListener;

    public interface OnBannerClickListener {
        void onPreviewClick();
        void onSaveClick();
        void onAllClick();
        void onCloseClick();
    }

    public PTPRecommendBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.recommend_banner, this);

        bannerContent = (LinearLayout) findViewById(R.id.banner_content);
        bannerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onPreviewClick();
                }
                // Tracked after the callback and whether or not a listener is set; save and close
                // taps record nothing.
                StatHelper.trackClickWithPage("recommend_ptp_banner_preview", "main_file");
            }
        });

        // Save and all sit inside the clickable content area; because they have their own
        // listeners, taps on them do not reach the preview handler.
        operationLayout = (LinearLayout) bannerContent.findViewById(R.id.operation_layout);

        saveText = (TextView) operationLayout.findViewById(R.id.save);
        saveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onSaveClick();
                }
            }
        });

        allText = (TextView) operationLayout.findViewById(R.id.all);
        allText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onAllClick();
                }
                StatHelper.trackClickWithPage("recommend_ptp_banner_all", "main_file");
            }
        });

        closeIcon = (ImageView) findViewById(R.id.close_banner);
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bannerClickListener != null) {
                    bannerClickListener.onCloseClick();
                }
            }
        });

        fileIcon = (ImageView) findViewById(R.id.file_icon);
        fileTitle = (TextView) findViewById(R.id.file_title);
    }

    /**
     * Loads icon into fileIcon through ImageLoader, passing the recent_pic_radius dimension in
     * pixels and the ic_file_ppt drawable as the extra arguments, then sets the title text.
     */
    public void bindBanner(String icon, String title, String author) {
        ImageLoader.loadCenterCropImage(getContext(), fileIcon, icon,
                ResourceHelper.getDimensionPixelSize(getContext(), R.dimen.recent_pic_radius),
                R.drawable.ic_file_ppt);
        fileTitle.setText(title);
    }

    /**
     * Replaces any earlier listener; with null, taps do nothing beyond the statistics calls.
     */
    public void setBannerClickListener(OnBannerClickListener listener) {
        this.bannerClickListener = listener;
    }
}
