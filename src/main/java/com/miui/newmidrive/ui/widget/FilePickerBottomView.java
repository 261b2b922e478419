/*
 * Bottom bar for a file picker that shows a folder name and forwards two kinds of tap to one
 * listener. initView inflates its layout into this view and sets horizontal padding from dimension
 * resources. It routes clicks on the folder area and the upload label to onClick, which calls
 * onFolderClick or onUploadClick.
 */
package com.miui.newmidrive.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.util.ResourceHelper;

public class FilePickerBottomView extends LinearLayout implements View.OnClickListener {
    private View folderContainer;
    private TextView folderNameView;
    private OperationListener operationListener;
    private TextView uploadView;

    public FilePickerBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.file_picker_bottom, this);
        // The left and right margin resources become padding of this layout; top and bottom stay
        // zero.
        setPadding(ResourceHelper.getDimensionPixelSize(context, R.dimen.picker_bottom_bar_container_margin_left), 0, ResourceHelper.getDimensionPixelSize(context, R.dimen.picker_bottom_bar_container_margin_right), 0);
        folderContainer = findViewById(R.id.picker_folder_container);
        folderNameView = (TextView) findViewById(R.id.picker_folder_name);
        uploadView = (TextView) findViewById(R.id.picker_upload);
        folderContainer.setClickable(true);
        folderContainer.setOnClickListener(this);
        uploadView.setClickable(true);
        uploadView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are dropped, not queued.
        if (operationListener != null) {
            // Views are compared by identity against the two registered in initView.
            if (v == uploadView) {
                operationListener.onUploadClick();
            } else if (v == folderContainer) {
                operationListener.onFolderClick();
            }
        }
    }

    /**
     * Only the label text is set; the folder name is not stored here.
     */
    public void setPickerFolder(String folder) {
        folderNameView.setText(folder);
    }

    /**
     * Replaces any earlier listener; null turns off both callbacks.
     */
    public void setUploadOperationListener(OperationListener listener) {
        operationListener = listener;
    }

    public interface OperationListener {
        void onFolderClick();

        void onUploadClick();
    }
}
