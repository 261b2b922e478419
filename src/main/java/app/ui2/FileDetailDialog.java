/*
 * Read-only detail dialog for a FileItem. bindIconAndName sets a thumbnail or folder-resolved icon
 * and the title, then bindDetails shows the path, size, local creation time, creation time and
 * modification time. An empty path hides the location row and a FolderCategory type hides the size
 * row. Only EmptyFilter or QuotaException types show the local creation time.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.filebrowser.FileIconResolver;
import app.filelist.EmptyFilter;
import app.filelist.FileItem;
import app.filelist.FolderCategory;
import app.filelist.QuotaException;
import app.util.DateFormatUtils;
import app.util.FormatUtils;
import app.util.ImageLoader;
import app.util.ResourceHelper;

import upload.model.CacheKey;

import java.io.File;

import miuix.appcompat.app.o_2;

public class FileDetailDialog extends o_2 {
    private Context context;
    private FileItem fileItem;

    public FileDetailDialog(Context context, FileItem fileItem) {
        super(context);
        this.context = context;
        this.fileItem = fileItem;
    }

    private void bindDetails(View contentView) {
        View filePathContainer = contentView.findViewById(R.id.file_location_container);
        TextView locationView = (TextView) contentView.findViewById(R.id.information_location);
        if (TextUtils.isEmpty(fileItem.getFilePath())) {
            filePathContainer.setVisibility(View.GONE);
        } else {
            filePathContainer.setVisibility(View.VISIBLE);
            // A separator is prefixed to the stored path, so "docs/a.txt" is shown as
            // "/docs/a.txt".
            locationView.setText(File.separator + fileItem.getFilePath());
        }

        View sizeContainer = contentView.findViewById(R.id.file_size_container);
        // Folders get no size row; every other type shows fileItem.size formatted by
        // FormatUtils.formatStorageSize.
        if (fileItem.type instanceof FolderCategory) {
            sizeContainer.setVisibility(View.GONE);
        } else {
            sizeContainer.setVisibility(View.VISIBLE);
            TextView sizeView = (TextView) contentView.findViewById(R.id.information_size);
            sizeView.setText(FormatUtils.formatStorageSize(context, fileItem.size));
        }

        View groupLocalFileCreated = contentView.findViewById(R.id.local_created_container);
        // No file on disk is checked here. The row shows the stored localCreateTime whenever the
        // type matches.
        if((fileItem.type instanceof EmptyFilter) || (fileItem.type instanceof QuotaException)) {
            groupLocalFileCreated.setVisibility(View.VISIBLE);
            TextView textLocalFileCreated = (TextView) contentView.findViewById(R.id.information_local_created);
            textLocalFileCreated.setText(DateFormatUtils.formatTimestamp(fileItem.localCreateTime));
        } else {
            groupLocalFileCreated.setVisibility(View.GONE);
        }

        // The creation and modification rows are never hidden, whatever the item type.
        TextView textCreated = (TextView)contentView.findViewById(R.id.information_created);
        textCreated.setText(DateFormatUtils.formatTimestamp(fileItem.createTime));
        TextView textEdited = (TextView)contentView.findViewById(R.id.information_modified);
        textEdited.setText(DateFormatUtils.formatTimestamp(fileItem.modifyTime));
    }

    private void bindIconAndName(View rootView) {
        ImageView iconView = (ImageView) rootView.findViewById(R.id.file_info_icon);
        // Only the two types that show a local creation time get a centre-cropped thumbnail with
        // the grid corner radius. Other items get the static icon from
        // FileIconResolver.getIconForFolder.
        if (fileItem.type instanceof EmptyFilter || fileItem.type instanceof QuotaException) {
            ImageLoader.loadCenterCropModelImage(context, iconView, new CacheKey(fileItem, 3),
                    ResourceHelper.getDimensionPixelSize(context, R.dimen.grid_recent_pic_radius),
                    FileIconResolver.getIconForFolder(fileItem));
        } else {
            ImageLoader.loadResourceImage(context, iconView, FileIconResolver.getIconForFolder(fileItem));
        }
        TextView titleView = (TextView) rootView.findViewById(R.id.file_info_name);
        titleView.setText(fileItem.getTitle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.file_detail_dialog, null);
        // Icon and details are bound before the view is passed to C and before super.onCreate
        // runs.
        bindIconAndName(contentView);
        bindDetails(contentView);
        A(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.confirm_know), null);
        C(contentView);
        super.onCreate(savedInstanceState);
    }
}
