/*
 * Renders the user's cloud storage summary: a usage line, a colored legend of quota items, a
 * percentage bar, and a membership name and badge. Callers push data through setUIQuotaInfo and
 * setVipInfo. Both accept null and fall back to placeholder text or hidden views. initViews
 * inflates the layout and caches the child views in the constructor, and both setters rely on
 * those cached views. Each legend entry is a tinted dot drawn by the inner DotSpan, followed by
 * the item title.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.BidiFormatter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import java.util.ArrayList;
import java.util.List;

import account.AccountChecker;
import app.config.FeatureFlags;
import app.filebrowser.QuotaInfoHelper;
import app.filebrowser.StorageHelper;
import model.MemberInfo;
import app.stats.StatHelper;
import app.util.CloudHelper;
import app.util.RegionUtils;

import miui.accounts.ExtraAccountManager;

public class StorageInfoView extends LinearLayout {

    private ImageView vipIcon;
    private TextView vipName;
    private TextView itemDotText;
    private TextView storageUsedText;
    private PercentageBarChart barChart;
    /**
     * Constructor context, stored before initViews runs because initViews reads it for the account
     * check.
     */
    private Context context;

    public StorageInfoView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_storage_info, this);
        storageUsedText = findViewById(R.id.tv_cloud_storage_used);
        // A TextView only runs a marquee while selected, so this lets an overlong usage line
        // scroll if the layout uses marquee ellipsizing.
        storageUsedText.setSelected(true);
        barChart = findViewById(R.id.storage_bar_chart);
        itemDotText = findViewById(R.id.tv_item_name_with_dot);
        vipIcon = findViewById(R.id.iv_user_vip_icon);
        vipName = findViewById(R.id.tv_user_vip_name);
        // The badge and name get click listeners only outside restricted regions and only when the
        // account check on the current account fails; in every other case tapping them does
        // nothing.
        if (!RegionUtils.isRestrictedRegion() && !AccountChecker.isValid(context, ExtraAccountManager.getXiaomiAccount(context))) {
            vipIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVipPage();
                }
            });
            vipName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVipPage();
                }
            });
        }
    }

    private void openVipPage() {
        StatHelper.trackClickByKey("my_vip");
        CloudHelper.openMembership(getContext(), false);
    }

    /**
     * Builds the legend as one spannable: for each item, a placeholder word that DotSpan draws as
     * a dot, then a space and the title. For example, items A and B give "● A  ● B", with two
     * spaces between entries (four on beta builds) and none after the last. An empty list shows
     * the no-data string instead.
     */
    private void setItemDotTextWithSpan(List<QuotaInfoHelper.QuotaInfo.QuotaItem> quotaItems) {
        if (quotaItems.size() == 0) {
            itemDotText.setText(R.string.cloud_storage_no_data);
            return;
        } else {
            SpannableStringBuilder textSpannable = new SpannableStringBuilder();
            for (int i = 0; i < quotaItems.size(); i++) {
                // mutate gives each dot its own drawable state, so setColor tints only this dot
                // rather than every user of the shared resource. The cast expects the resource to
                // be a GradientDrawable shape.
                Drawable mDrawable = getContext().getDrawable(R.drawable.bg_round_corner_dot).mutate();
                // Bounds must be set here because DotSpan takes its width and vertical centering
                // from getBounds.
                mDrawable.setBounds(0, 0, mDrawable.getIntrinsicWidth(), mDrawable.getIntrinsicHeight());
                ((GradientDrawable) mDrawable).setColor(quotaItems.get(i).color);
                textSpannable.append("DotHolder", new DotSpan(mDrawable), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textSpannable.append(" ").append(quotaItems.get(i).title);
                if (i != quotaItems.size() - 1) {
                    textSpannable.append(" ").append(" ");
                    if (FeatureFlags.isBetaBuild) {
                        textSpannable.append(" ").append(" ");
                    }
                }
            }

            itemDotText.setText(textSpannable);
        }

    }

    /**
     * A null quotaInfo shows the default title, the no-data legend and an empty bar. Otherwise
     * usedBytes >= totalBytes picks the full message in the error color (for example 5 GB of 5 GB,
     * and also 0 of 0), and anything below that uses the normal message. Sizes are Bidi-wrapped so
     * they keep their order inside right-to-left text.
     */
    public void setUIQuotaInfo(QuotaInfoHelper.QuotaInfo quotaInfo) {
        if (quotaInfo == null) {
            storageUsedText.setText(getContext().getString(R.string.cloud_storage_default_title));
            storageUsedText.setTextColor(getContext().getColor(R.color.storage_quota_used_text_color));
        } else {
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            if (quotaInfo.usedBytes >= quotaInfo.totalBytes) {
                storageUsedText.setText(String.format(getContext().getResources().getString(R.string.cloud_storage_already_full),
                        bidiFormatter.unicodeWrap(StorageHelper.formatStorageSize(getContext(), quotaInfo.usedBytes)),
                        bidiFormatter.unicodeWrap(StorageHelper.formatStorageSize(getContext(), quotaInfo.totalBytes))));
                storageUsedText.setTextColor(getContext().getColor(R.color.notify_bar_error_text));
            } else {
                storageUsedText.setText(String.format(getContext().getResources().getString(R.string.cloud_storage_already_used),
                        bidiFormatter.unicodeWrap(StorageHelper.formatStorageSize(getContext(), quotaInfo.usedBytes)),
                        bidiFormatter.unicodeWrap(StorageHelper.formatStorageSize(getContext(), quotaInfo.totalBytes))));
                storageUsedText.setTextColor(getContext().getColor(R.color.storage_quota_used_text_color));
            }

        }
        List<QuotaInfoHelper.QuotaInfo.QuotaItem> quotaItems;
        if (quotaInfo != null) {
            quotaItems = quotaInfo.items;
        } else {
            //no data
            quotaItems = new ArrayList<>();
        }
        setItemDotTextWithSpan(quotaItems);
        // Built from the same list as the legend, so the bar segments and dots describe the same
        // items in the same order.
        List<PercentageBarChart.BarSegment> barSegments = PercentageBarChart.toSegments(quotaItems);
        barChart.setEntries(barSegments);
    }

    /**
     * Null hides both views with INVISIBLE, which keeps their space in the layout. A known level
     * string maps to its badge; any other level leaves iconRes at 0, so the name shows but the
     * badge stays hidden.
     */
    public void setVipInfo(MemberInfo info) {
        if (info == null) {
            vipName.setVisibility(View.INVISIBLE);
            vipIcon.setVisibility(View.INVISIBLE);
        } else {
            vipName.setVisibility(View.VISIBLE);
            vipName.setText(info.name);
            int iconRes = 0;
            switch (info.level) {
                case "None":
                    iconRes = R.drawable.vip_none;
                    break;
                case "FirstLevel":
                    iconRes = R.drawable.vip_premium;
                    break;
                case "SecondLevel":
                    iconRes = R.drawable.vip_mega;
                    break;
                case "ThirdLevel":
                    iconRes = R.drawable.vip_ultra;
                    break;
            }
            if (iconRes != 0) {
                vipIcon.setImageDrawable(getContext().getDrawable(iconRes));
                vipIcon.setVisibility(View.VISIBLE);
                // The badge reuses the member name as its accessibility description.
                vipIcon.setContentDescription(info.name);
            } else {
                vipIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Replaces its span text with a single dot whose width comes from the bounds set in
     * setItemDotTextWithSpan.
     */
    public class DotSpan extends ReplacementSpan {

        private Drawable dot;

        DotSpan(Drawable dot) {
            this.dot = dot;
        }

        @Override
        public void draw(final Canvas canvas, final CharSequence text, final int start, final int end,
                         final float x, final int top, final int y, final int bottom, final Paint paint) {
            canvas.save();
            // Centers the dot vertically in the line. For example, top 0, bottom 40 and a 12 px
            // dot give 40/2 - 12/2 = 14; integer division rounds odd sizes down.
            canvas.translate(x, (bottom + top) / 2 - dot.getBounds().bottom / 2);
            dot.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Copying the paint's metrics into fm keeps the line height the same as plain text, so
            // the dot does not stretch the line. The returned width is the dot's right bound.
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            if (fm != null) {
                fm.ascent = (int) fontMetrics.ascent;
                fm.bottom = (int) fontMetrics.bottom;
                fm.descent = (int) fontMetrics.descent;
                fm.leading = (int) fontMetrics.leading;
                fm.top = (int) fontMetrics.top;
            }
            return dot.getBounds().right;
        }
    }
}
