/*
 * Adapts FileTransferClient's upload and download calls for callers that have a NetworkChecker and
 * an optional progress callback. Each call builds a callback object from its arguments and wraps
 * the caller's ProgressListener in an app.transfer3.ProgressListener. That wrapper forwards both
 * values in the order received and does nothing when the caller passed null. Each call also turns
 * app.util.error.NetworkException into NetworkChecker.NetworkException, and uploadFile then
 * returns the file id held by its UploadCallback.
 */
package app.thumbnailupload;

import android.content.Context;

import java.io.File;

import app.cloud.file.FileUploadInfo;
import app.download.OutputFile;
import app.log.Logger;
import app.retry.NetworkChecker;
import app.transfer3.FileTransferClient;
import app.upload.ParcelFileSource;
import app.util.error.ApiException;
import app.util.error.NetworkException;
import net.ellazo.DataProvider;

public class UploadHelper {
    private static <T> void upload(T t, DataProvider callback, app.transfer3.ProgressListener listener) {
        // The target must be a File or a ParcelFileSource: any other type fails with
        // ClassCastException before FileTransferClient runs, and null is passed on as a null
        // ParcelFileSource.
        FileTransferClient.upload(t instanceof File ? (File) t : (ParcelFileSource) t, callback, listener);
    }

    public interface ProgressListener {
        void onProgress(long progress, long total);
    }

    public static <T> void downloadFile(
            NetworkChecker networkChecker,
            ProgressListener progressListener,
            T t,
            String[] fileIds,
            boolean idlePriority,
            boolean backend
    ) throws NetworkChecker.NetworkException {
        DownloadCallback callback = new DownloadCallback(
                networkChecker,
                fileIds, idlePriority, backend
        );
        app.transfer3.ProgressListener listener = new app.transfer3.ProgressListener() {
            @Override
            public void onProgress(long total, long current) {
                if (progressListener != null) {
                    progressListener.onProgress(total, current);
                }
            }
        };

        try {
            // Downloads follow the same casting rule, with File or OutputFile as the accepted
            // types.
            FileTransferClient.download(
                    t instanceof File ? (File) t : (OutputFile) t,
                    callback, listener
            );
        } catch (NetworkException e) {
            throw new NetworkChecker.NetworkException();
        }
    }

    public static <T> String uploadFile(
            Context context,
            NetworkChecker networkChecker,
            ProgressListener listener,
            FileUploadInfo fileuploadinfo,
            T t,
            boolean encryptNeedUpload,
            boolean backend
    ) throws NetworkChecker.NetworkException, ApiException, InterruptedException {
        UploadCallback callback = new UploadCallback(
                context,
                fileuploadinfo,
                networkChecker,
                backend
        );
        app.transfer3.ProgressListener transferListener = new app.transfer3.ProgressListener() {
            @Override
            public void onProgress(long progress, long total) {
                if (listener != null) {
                    listener.onProgress(progress, total);
                }
            }
        };
        try {
            upload(t, callback, transferListener);
        } catch (NetworkException e) {
            // Once the callback reports the upload done, a later failure is only logged and the
            // method still returns the callback's file id; before that point, network errors are
            // rethrown as NetworkChecker.NetworkException.
            if (!callback.isUploadDone())
                throw new NetworkChecker.NetworkException();
            else
                Logger.logError("upload thumbnail failed with stopinfo: "
                        , e);
        } catch (ApiException e2) {
            // ApiException follows the same rule but is rethrown unchanged.
            if (!callback.isUploadDone())
                throw e2;
            else
                Logger.logError("upload thumbnail failed with stopinfo: ", e2);
        }

        return callback.getFileId();
    }
}
