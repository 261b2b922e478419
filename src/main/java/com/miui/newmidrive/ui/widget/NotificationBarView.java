/*
 * Dismissible notice bar that shows a StorageCategory's title, with colours chosen by its level.
 * show stores the item and styles the bar. A tap on the bar runs the item's action, while a tap on
 * the close icon calls its prepare step and records the dismissal through StorageHelper. Both taps
 * hide the bar, and both are ignored until show has supplied an item.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.filebrowser.StorageHelper;

/**
 * 提醒条
 */
public class NotificationBarView extends FrameLayout implements View.OnClickListener {
    private LinearLayout container;
    private TextView messageText;
    private ImageView actionIcon;

    private Context context;
    /**
     * Last item passed to show; it is null before the first call, which makes clicks do nothing.
     */
    private StorageCategory notificationItem;

    public NotificationBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.notification_bar, this);
        container = (LinearLayout) findViewById(R.id.ll_notify_bar);
        container.setOnClickListener(this);
        messageText = (TextView) findViewById(R.id.notification_tv);
        // The selected state lets the message scroll when its layout uses marquee ellipsizing.
        messageText.setSelected(true);
        actionIcon = (ImageView) findViewById(R.id.notification_action_iv);
        actionIcon.setOnClickListener(this);
    }

    /**
     * WARNING gets its own text colour, background colour and close icon; every other level uses
     * the normal set.
     */
    private void setColorStyleByType(StorageCategory.StorageLevel type) {
        Drawable drawable;
        int textColor;
        int backgroundColor;
        switch (type) {
            case WARNING:
                textColor = getContext().getColor(R.color.notification_warning_text);
                backgroundColor = getContext().getColor(R.color.notification_text_warning_bg);
                drawable = getContext().getDrawable(R.drawable.vector_bg_error_close);
                break;
            default:
                textColor = getContext().getColor(R.color.notification_text);
                backgroundColor = getContext().getColor(R.color.notification_text_normal_bg);
                drawable = getContext().getDrawable(R.drawable.vector_bg_nomal_close);
                break;
        }
        messageText.setTextColor(textColor);
        // mutate gives this bar its own drawable state, so setting the colour does not change
        // other views that use the same resource.
        GradientDrawable gradientDrawable = (GradientDrawable) getContext().getDrawable(R.drawable.bg_notification_bar).mutate();
        gradientDrawable.setColor(backgroundColor);
        container.setBackground(gradientDrawable);
        actionIcon.setImageDrawable(drawable);
        actionIcon.setContentDescription(getContext().getString(R.string.talkback_close));
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show(StorageCategory item) {
        this.notificationItem = item;
        setColorStyleByType(item.getLevel());
        messageText.setText(item.getTitle());
        // The close icon appears only for items reporting isAvailable; without it only the bar tap
        // remains.
        actionIcon.setVisibility(notificationItem.isAvailable() ? VISIBLE : GONE);
        setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids are matched rather than view references, and both branches need a shown item before
        // they act.
        if (id == R.id.ll_notify_bar) {
            if (notificationItem != null) {
                notificationItem.performAction(context);
                hide();
            }
        } else if (id == R.id.notification_action_iv) {
            if (notificationItem != null) {
                notificationItem.onPrepare(context);
                hide();
                StorageHelper.markNotificationClosed(context);
            }
        }
    }

}
