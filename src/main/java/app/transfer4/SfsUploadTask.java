/*
 * Checks, prepares and uploads one local file or content URI, and deletes the upload source
 * afterwards if it is the app's "send" cache copy. checkUploadFile rejects missing, empty,
 * oversized or badly named files before prepareFile loads and saves file item info. isCached
 * publishes a size change in range, which getTotalChange returns. onPrepareTransfer stores a MIME
 * type through setLocalId, and doTransfer either streams a plain path as a File or wraps a content
 * URI in a ParcelFileSource. doTransfer leaves the returned id in uploadResult for onTransferDone,
 * so that hook sees a non-null id only after a successful doTransfer.
 */
package app.transfer4;

import android.net.Uri;
import android.text.TextUtils;

import app.cloud.file.CloudFileInfo;
import app.cloud.file.FileUploadInfo;
import app.cloud.file.TaskStatus.TaskStatusBuilder;
import appconfig.AppConfig;
import app.file.FileTypeUtils;
import app.filelist.FileTask;
import app.filebrowser.NameValidator;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.thumbnailupload.UploadHelper;
import app.upload.ParcelFileSource;
import app.util.MiDriveCache;
import app.util.FileUtils;
import app.util.MimeTypes;
import app.util.TransferTaskMapper;
import app.util.error.ApiException;
import cloud.obderia.error.ErrorWithCode;
import transfer.store.TransferJobManager;
import transfer.store.TransferStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * SfsUploadTask
 * Sfs文件上传task
 */
public class SfsUploadTask extends TransferBaseTask<FileUploadInfo> {

    /**
     * Progress state saved from an earlier attempt. When it is non-null, isCached counts only
     * the bytes still to send.
     */
    private final CloudFileInfo resumeInfo;

    /**
     * Volatile so that getTotalChange, which may run on another thread, sees the object assigned
     * in isCached.
     */
    private volatile TaskStatusBuilder range;

    /**
     * File id returned by UploadHelper. onTransferDone copies it onto the task.
     */
    private String uploadResult;

    /**
     * @param params 上传参数
     * @param info   上传信息
     */
    public SfsUploadTask(NetworkTaskParams params, FileUploadInfo info,
                         CloudFileInfo resumeInfo, long gmsId) {
        // resumeInfo may be null, and then isCached counts the whole file as still to send.
        super(params, info, gmsId);
        this.resumeInfo = resumeInfo;
    }

    /**
     * Runs before any upload work. Each rejection is thrown as an ErrorWithCode, and prepareFile
     * turns it into a NetworkException.
     */
    private void checkUploadFile(FileUploadInfo info) throws ErrorWithCode {
        // The source is checked for presence first, so a missing file is reported even if its
        // recorded size is also bad.
        if (FileUtils.isContentMissing(getContext(), info.getFilePath())) {
            throw new ErrorWithCode(11002);
        }
        final long size = info.size;
        if (0 == size) {
            throw new ErrorWithCode(-10000);
        }
        // 50 GB
        if (size >= 53687091200L) {
            throw new ErrorWithCode(11012);
        }
        // The name check runs only after the content and size checks pass.
        NameValidator.checkName(info.getName());
    }

    @Override
    public TaskStatusBuilder getTotalChange() {
        // Returns null until isCached has run, because range is assigned nowhere else.
        return range;
    }

    @Override
    protected boolean isCached(FileUploadInfo data) {
        // Example: a 1000-byte file resumed from a record of 400 bytes gets changeType 0 and
        // sizeChange 600, and with no resume record it gets changeType 1 and sizeChange 1000.
        final TaskStatusBuilder builder = new TaskStatusBuilder(TransferTaskMapper.getTaskType(data));
        if (resumeInfo != null) {
            builder.changeType = 0;
            builder.sizeChange = data.getSize() - resumeInfo.size;
        } else {
            builder.changeType = 1;
            builder.sizeChange = data.getSize();
        }
        // The builder is filled in a local first and then published in one volatile write, so a
        // reader never sees it half set.
        range = builder;
        // Always false; the only effect here is computing range.
        return false;
    }

    @Override
    protected void prepareFile(FileUploadInfo data, NetworkChecker checker) throws NetworkException {
        final FileUploadInfo info = data;
        try {
            checkUploadFile(info);
            Logger.info("file uri path:" + info.getFilePath());
            // Loading and the store write happen only when file item info is absent, and the
            // updated record is saved through the upload job store; if it is already present,
            // nothing is loaded or written.
            if (data.getFileItemInfo() == null) {
                data.loadFileItemInfo(getContext());
                TransferStore store = TransferJobManager.createJobStore(FileTask.TaskType.UPLOAD);
                Logger.info("uploadInfo:" + data);
                store.updateProgress(data);
            }
        } catch (ErrorWithCode | IOException e) {
            // Validation codes and IOExceptions from loading are logged and then surfaced as
            // NetworkException.
            Logger.error(e);
            throwAsNetworkException(e);
        }
    }

    @Override
    protected void onPrepareTransfer(FileUploadInfo info) {
        if (info.filePath.startsWith("content")) {
            // ContentResolver.getType returns null when the provider does not know the type, so
            // the stored value can be null.
            String type = getContext().getContentResolver().getType(Uri.parse(info.filePath));
            info.setLocalId(type);
        } else {
            final String extension = FileTypeUtils.getFileExtension(info.getName());
            final String mimeType = MimeTypes.getMimeTypeFromExtension(extension);
            if (mimeType.equals("*/*")) {
                final String filePath = info.filePath;
                String fullType = MimeTypes.getMimeTypeFromFile(getContext(), filePath);
                if (TextUtils.equals(fullType, "application/octet-stream")
                        && !TextUtils.equals(extension, "vob")) {
                    fullType = "*/*";
                }
                info.setLocalId(fullType);
            } else {
                info.setLocalId(mimeType);
            }
        }
        Logger.info("mimeType:" + info.getLocalId());
    }

    @Override
    protected void onTransferDone(FileUploadInfo task) {
        // This is null if doTransfer did not set uploadResult.
        task.setFileId(uploadResult);
    }

    @Override
    protected void doTransfer(FileUploadInfo data, NetworkChecker checker)
            throws NetworkChecker.NetworkException, NetworkException, InterruptedTaskException {
        // Declared outside the try so that finally can close it.
        ParcelFileSource fileSource = null;
        try {
            Logger.info("Upload SFS file : " + data.getFilePath());
            final UploadHelper.ProgressListener listener = new UploadHelper.ProgressListener() {
                @Override
                public void onProgress(long cur, long total) {
                    // Forwards each progress callback to the task's own onProgress.
                    SfsUploadTask.this.onProgress(cur, total);
                }
            };
            // Non-content paths are uploaded straight from a File and return early, and finally
            // skips closing because fileSource is still null.
            if (!data.filePath.startsWith("content")) {
                uploadResult = UploadHelper.uploadFile(
                        getContext(), checker, listener, data, new File(data.filePath),
                        data.isBackground, false);
                return;
            }
            // The content URI is opened read-only; openFileDescriptor throws
            // FileNotFoundException, which the catch below converts.
            fileSource = new ParcelFileSource(
                    getContext().getContentResolver().
                            openFileDescriptor(Uri.parse(data.filePath), "r"),
                    data.getName(),
                    data.filePath,
                    data.getSize());
            uploadResult = UploadHelper.uploadFile(
                    getContext(), checker, listener, data, fileSource,
                    data.isBackground, false);
        } catch (ApiException | FileNotFoundException e) {
            // API and open failures become NetworkException, while interruption is rethrown
            // separately through throwAsInterrupted.
            Logger.error(e);
            throwAsNetworkException(e);
        } catch (InterruptedException e) {
            Logger.error(e);
            throwAsInterrupted(e);
        } finally {
            // The descriptor is closed on every outcome, and a close failure is only logged so it
            // never replaces the upload's result or exception.
            if (fileSource != null) {
                try {
                    fileSource.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }

    @Override
    protected void onFinish(boolean cancelled) {
        final StopInfo stopInfo = getStopInfo();
        final FileUploadInfo uploadInfo = getFileInfo();
        // Cleanup runs only when file info exists and getStopInfo returns null; the cancelled flag
        // is not consulted.
        if (uploadInfo != null && stopInfo == null) {
            // The cache path is built from the current account, the PREVIEW type, "send" and the
            // file name, and deletion needs an exact path match, so files elsewhere are never
            // deleted.
            final String sendCache = MiDriveCache
                    .getCachePath(getContext(), AppConfig.getInstance().getAccount(), CloudFileInfo.FileType.PREVIEW,
                            "send", uploadInfo.fileName);
            if (uploadInfo.getFilePath().equals(sendCache)) {
                try {
                    FileUtils.deleteRecursively(new File(uploadInfo.getFilePath()));
                    Logger.info("uploadSuccess, delete uploadFile cache");
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }
    }

}
