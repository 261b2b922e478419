/*
 * A status pill over an image preview that shows one state at a time: download progress with a
 * close icon, an offer to open the large image, or an error text. Each state method sets the text,
 * close-icon visibility and enabled state together. uiHidden forces the pill hidden but still
 * updates its contents for later display.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.util.FormatUtils;

public class PreviewStatusButton extends LinearLayout {

    private Context context;

    private TextView text;
    private ImageView closeIcon;

    private void init(Context context) {
        this.context = context;

        View.inflate(context, R.layout.preview_status_button, this);

        setBackgroundResource(R.drawable.btn_small);

        this.text = (TextView) findViewById(R.id.download_image);
        this.closeIcon = (ImageView) findViewById(R.id.preview_close);

        // Starts hidden until a state method is called.
        setVisibility(View.GONE);
    }

    public PreviewStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Disabled while downloading so taps on the content do nothing, while the close icon keeps its
     * own listener.
     */
    public void showProgress(int percents, boolean uiHidden) {
        setVisibility(uiHidden ? View.GONE : View.VISIBLE);

        this.text.setVisibility(View.VISIBLE);
        this.closeIcon.setVisibility(View.VISIBLE);
        this.text.setText(this.context.getString(R.string.image_preview_percent, String.valueOf(percents)));
        setEnabled(false);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Apart from the retry state, the only state that enables the content click.
     */
    public void showOpenLarge(long sizeBytes, boolean uiHidden) {
        setVisibility(uiHidden ? View.GONE : View.VISIBLE);

        this.text.setVisibility(View.VISIBLE);
        this.closeIcon.setVisibility(View.GONE);
        this.text.setText(this.context.getString(R.string.image_preview_open_large_image, FormatUtils.formatStorageSize(this.context, sizeBytes)));
        setEnabled(true);
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        this.closeIcon.setOnClickListener(listener);
    }

    public void setContentClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * Unlike the other states, this leaves the text and icon as they were and drops the content
     * listener. A later enabled state needs setContentClickListener again.
     */
    public void setDownloadFailed(boolean uiHidden) {
        setVisibility(uiHidden ? View.GONE : View.VISIBLE);
        setEnabled(false);
        setOnClickListener(null);
    }

    public void setNoFile(boolean uiHidden) {
        setVisibility(uiHidden ? View.GONE : View.VISIBLE);

        this.text.setVisibility(View.VISIBLE);
        this.closeIcon.setVisibility(View.GONE);
        this.text.setText(R.string.exception_file_no_exist);
        setEnabled(false);
    }

    public void setNoNetWork(boolean uiHidden) {
        setVisibility(uiHidden ? View.GONE : View.VISIBLE);

        this.text.setVisibility(View.VISIBLE);
        this.closeIcon.setVisibility(View.GONE);
        this.text.setText(R.string.exception_net_not_available);
        setEnabled(false);
    }

    /**
     * Enabled so the content listener receives taps in this state.
     */
    public void setPreviewFailedAllowRetry(boolean uiHidden) {
        setVisibility(uiHidden ? View.GONE : View.VISIBLE);

        this.text.setVisibility(View.VISIBLE);
        this.closeIcon.setVisibility(View.GONE);
        this.text.setText(R.string.image_preview_cover_failed);
        setEnabled(true);
    }
}
