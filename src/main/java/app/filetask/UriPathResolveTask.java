/*
 * Turns a list of content Uris into local FileItem objects on a background thread while a
 * non-cancelable progress dialog is showing. onPreExecute shows the dialog, and doInBackground
 * resolves each Uri to a file path and reads the file's size and times. onPostExecute dismisses
 * the dialog before passing the set and the task to the listener.
 */
package app.filetask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.miui.newmidrive.R;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miuix.appcompat.app.d0_2;

import app.file.FileTypeUtils;
import app.filelist.FileItem;
import app.filelist.FileCategory;
import app.log.Logger;
import app.util.FileUtils;

public class UriPathResolveTask extends AsyncTask<Void, Void, Set<FileItem>> {

    private final d0_2 progressDialog;
    private final List<Uri> uris;
    private final Context context;
    private UriResolveListener listener;

    public UriPathResolveTask(Context context, List<Uri> uris) {
        this.context = context;
        this.uris = uris;
        this.progressDialog = new d0_2(context);
    }

    @Override
    protected Set<FileItem> doInBackground(Void... voids) {
        Set<FileItem> selectedFiles = null;
        // A null or empty Uri list yields null rather than an empty set, and the listener receives
        // that null.
        if (this.uris != null && !this.uris.isEmpty()) {
            selectedFiles = new HashSet<>();
            for (Uri uri : this.uris) {
                String filePath = FileTypeUtils.resolvePath(context, uri);
                Logger.info("resolve uri " + uri + ", path " + filePath);
                // Uris that resolve to no path are skipped, so the set can be smaller than the
                // input or empty.
                if (!TextUtils.isEmpty(filePath)) {
                    String fileExtension = FileTypeUtils.getFileExtension(filePath);
                    File file = new File(filePath);
                    // The category comes from the path's extension alone.
                    FileCategory type = FileTypeUtils.fromExtension(fileExtension);
                    // If the creation time cannot be read, the error is logged and the time stays
                    // 0. For a path that does not exist, File.length and lastModified also return
                    // 0, so the item is still added with zero size and times.
                    long createTime = 0;
                    try {
                        createTime = FileUtils.getCreateTime(file);
                    } catch (IOException e) {
                        Logger.error(e);
                    }
                    // Items carry no parent directory, unlike those built by LocalFileScanner, and
                    // the resolved path fills both path slots.
                    FileItem fileInfo = new FileItem(
                            type,
                            filePath,
                            null,
                            FileTypeUtils.getFileName(filePath),
                            file.length(),
                            createTime,
                            file.lastModified(),
                            createTime,
                            file.lastModified(),
                            filePath,
                            null,
                            true,
                            null,
                            false);
                    // The HashSet does not keep the input order.
                    selectedFiles.add(fileInfo);

                }
            }
        }
        return selectedFiles;
    }

    @Override
    protected void onPostExecute(Set<FileItem> fileInfos) {
        super.onPostExecute(fileInfos);
        // The dialog is dismissed whether or not any Uri resolved.
        progressDialog.dismiss();
        if (listener != null) {
            listener.onUrisResolved(fileInfos, this);
        }
    }

    public void setListener(UriResolveListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.Q(context.getString(R.string.file_picker_loading));
        // Cancel is disabled, so the dialog stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public interface UriResolveListener {
        void onUrisResolved(Set<FileItem> fileInfos, UriPathResolveTask resolveTask);
    }
}
