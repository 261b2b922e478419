/*
 * Read-only detail dialog for a FileTask. onCreate inflates the layout, bindIconAndName sets a
 * thumbnail or static icon and the title, and bindDetails fills the location, size, local creation
 * time and download time rows. Rows with nothing to show are hidden. Entries whose failure is
 * EmptyFilter or QuotaException get a thumbnail and, when the file exists on disk, a creation time
 * from EXIF or video metadata. The location row links into the system file explorer only when that
 * activity resolves on the device.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miui.newmidrive.R;

import app.filebrowser.FileIconResolver;
import app.filelist.EmptyFilter;
import app.filelist.FileTask;
import app.filelist.QuotaException;
import app.util.DateFormatUtils;
import app.util.FileUtils;
import app.util.FormatUtils;
import app.util.ImageLoader;
import app.util.MiDriveCache;
import app.util.ResourceHelper;

import upload.model.CacheKey;

import java.io.File;
import java.util.Date;

import miuix.appcompat.app.AlertDialog;

public class DownloadFileDetailDialog extends AlertDialog {
    private Context context;
    private FileTask fileInfo;

    public DownloadFileDetailDialog(Context context, FileTask fileTask) {
        super(context);
        this.context = context;
        this.fileInfo = fileTask;
    }

    private void bindDetails(View contentView) {
        View fileLocationContainer = (View) contentView.findViewById(R.id.file_path);
        View iconRightView = contentView.findViewById(R.id.arrow_right);
        String fullFilePath = MiDriveCache.getCachedFilePath(getContext(), fileInfo);
        // A null cached path gives a null parent, which later hides the arrow and leaves the row
        // without a click handler.
        final File parentFile = fullFilePath == null ? null : new File(fullFilePath).getParentFile();
        final Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName("com.android.fileexplorer", "com.android.fileexplorer.FileExplorerTabActivity");
        // The arrow and click handler appear only when there is a parent directory and the
        // explicit file-explorer component resolves. Otherwise startActivity would have no target.
        if (parentFile == null || intent.resolveActivity(getContext().getPackageManager()) == null) {
            iconRightView.setVisibility(View.GONE);
        } else {
            iconRightView.setVisibility(View.VISIBLE);
            fileLocationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same Intent object is reused on every click; putExtra just overwrites
                    // current_directory with the same parent path.
                    intent.putExtra("current_directory", parentFile.getPath());
                    getContext().startActivity(intent);
                }
            });
        }
        TextView locationView = (TextView) contentView.findViewById(R.id.information_location);
        // When fileName is empty or no local path is found, the whole location container is
        // hidden, including the arrow, overriding the arrow visibility chosen above.
        if (!TextUtils.isEmpty(fileInfo.fileName)) {
            String localPath = MiDriveCache.getLocalPath(getContext(), fileInfo);
            if (!TextUtils.isEmpty(localPath)) {
                locationView.setText(localPath);
                locationView.setSelected(true);
            } else {
                fileLocationContainer.setVisibility(View.GONE);
            }
        } else {
            fileLocationContainer.setVisibility(View.GONE);
        }
        TextView sizeView = (TextView) contentView.findViewById(R.id.information_size);
        sizeView.setText(FormatUtils.formatStorageSize(context, fileInfo.totalBytes));
        View groupLocalFileCreated = contentView.findViewById(R.id.local_created_container);
        // Names beginning with "content" are never opened as java.io.File, and the creation row is
        // hidden for them.
        if (!fileInfo.fileName.startsWith("content")) {
            if (fileInfo.failure instanceof EmptyFilter) {
                File dstFile = new File(fileInfo.fileName);
                if (!dstFile.exists()) {
                    groupLocalFileCreated.setVisibility(View.GONE);
                } else {
                    groupLocalFileCreated.setVisibility(View.VISIBLE);
                    // Starts from lastModified and replaces it with the EXIF date when one exists.
                    // For example, lastModified 5000 and an EXIF time of 3000 shows 3000.
                    long createTime = dstFile.lastModified();
                    Date exifTime = FileUtils.getExifDate(dstFile);
                    if (exifTime != null) {
                        createTime = exifTime.getTime();
                    }
                    TextView textLocalFileCreated = (TextView) contentView.findViewById(R.id.information_local_created);
                    textLocalFileCreated.setText(DateFormatUtils.formatTimestamp(createTime));
                }
            } else if (fileInfo.failure instanceof QuotaException) {
                File dstFile = new File(fileInfo.fileName);
                if (!dstFile.exists()) {
                    groupLocalFileCreated.setVisibility(View.GONE);
                } else {
                    groupLocalFileCreated.setVisibility(View.VISIBLE);
                    // Same fallback as the EmptyFilter branch, except that the override comes from
                    // the video shooting time.
                    long createTime = dstFile.lastModified();
                    Date videoShootTimeDate = FileUtils.getVideoShootingTime(dstFile);
                    if (videoShootTimeDate != null) {
                        long videoShootTime = videoShootTimeDate.getTime();
                        createTime = videoShootTime;
                    }
                    TextView textLocalFileCreated = (TextView) contentView.findViewById(R.id.information_local_created);
                    textLocalFileCreated.setText(DateFormatUtils.formatTimestamp(createTime));
                }
            } else {
                // Any other failure type hides the creation row, even for a file that exists.
                groupLocalFileCreated.setVisibility(View.GONE);
            }
        } else {
            groupLocalFileCreated.setVisibility(View.GONE);
        }
        long transferredBytesTime = fileInfo.transferredBytes;
        TextView textLocalFileCreated = (TextView) contentView.findViewById(R.id.information_download_time);
        textLocalFileCreated.setText(DateFormatUtils.formatTimestamp(transferredBytesTime));
    }

    private void bindIconAndName(View rootView) {
        ImageView iconView = (ImageView) rootView.findViewById(R.id.file_info_icon);
        // Thumbnails are limited to the same two failure types that can show a creation time.
        // Every other entry gets only the resolved static icon, which is also passed as the
        // thumbnail call's last argument.
        if ((fileInfo.failure instanceof EmptyFilter)
                || (fileInfo.failure instanceof QuotaException)) {
            CacheKey cacheKey = new CacheKey(fileInfo, 3);
            ImageLoader.loadCenterCropModelImage(context, iconView, cacheKey, ResourceHelper.getDimensionPixelSize(context, R.dimen.recent_pic_radius),
                    FileIconResolver.getIconForEntry(fileInfo));
        } else {
            ImageLoader.loadResourceImage(context, iconView, FileIconResolver.getIconForEntry(fileInfo));
        }
        TextView titleView = (TextView) rootView.findViewById(R.id.file_info_name);
        // The title shows fileInfo.localPath, while the location row uses the value from
        // MiDriveCache.getLocalPath.
        titleView.setText(fileInfo.localPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.download_file_detail_dialog, null);
        // Icon and details are bound on the freshly inflated view, so every row's text and
        // visibility are final before the view reaches C and super.onCreate.
        bindIconAndName(contentView);
        bindDetails(contentView);
        A(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.confirm_know), null);
        C(contentView);
        super.onCreate(savedInstanceState);
    }
}
