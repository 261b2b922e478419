/*
 * A reminder card that inflates its own layout and shows a description and a summary. The
 * summary's first line can be tinted with a color resource.
 */
package com.miui.newmidrive.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.util.TextSpans;

public class RevokeReminderView extends LinearLayout {
    private final Context context;
    private TextView descriptionText;
    private TextView summaryText;

    /**
     * The two-argument constructor is the one used when the view is inflated from XML.
     */
    public RevokeReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_important_reminder, this);
        descriptionText = findViewById(R.id.tv_reminder_description);
        summaryText = findViewById(R.id.tv_reminder_card_summary);
    }

    public void setReminder(CharSequence description, CharSequence summary) {
        setReminderWithColor(description, summary, -1);
    }

    /**
     * A colorRId of -1 means no tint; any other value is resolved with Context.getColor and
     * applied to the summary's first line after both texts are set.
     */
    public void setReminderWithColor(CharSequence description, CharSequence summary, int colorRId) {
        descriptionText.setText(description);
        summaryText.setText(summary);
        if (colorRId != -1) {
            TextSpans.colorFirstLine(summaryText, context.getColor(colorRId));
        }
    }

}
