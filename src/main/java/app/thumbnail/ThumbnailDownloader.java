/*
 * The two downloadFile overloads differ only in how the output stream is opened, and both pass
 * through download. The two upload overloads differ only in how the UploadFile is built, and both
 * pass through upload. Each instance shares one adapter and one HttpClient across all of its
 * transfers. Upload must follow a fixed order: create through the adapter, then its check, then
 * parsing the node answer, then the block posts, and finally commit. The commit step relies on the
 * file name that the block upload placed on the request. ClientException from the upload path is
 * converted to RequestFailure by failureOf.
 */
package app.thumbnail;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import app.download.OutputFile;
import app.log.Logger;
import app.transfer2.ProgressListener;
import app.transfer2.UploadTask;
import app.upload.ParcelFileSource;
import app.upload.UploadEncryptInfo;
import chunk.ChunkUploader;
import chunk.UploadResponse;
import client.ClientException;
import cloud.selvarel.CryptoException;
import failure.AbortFailure;
import failure.NetworkFailure;
import failure.RequestFailure;
import io.monitor.CancelChecker;
import json.JsonMapper;
import monitor.HttpClient;
import params.UploadParams;
import result.ResultBase;
import trace.AccountHashes;
import transfer.TransferManager;
import upload.UploadFile;
import upload.UploadRequest;
import upload.UploadState;

/**
 * Moves whole files between this device and the cloud drive for FileTransferClient.
 * Upload: files/create with the file's block list; unless the service has the content already,
 * each missing block is posted to the node URL the answer names, then files/commit. Download:
 * files/download for the entry's downloadUrl, then the bytes from it. A failed connection is a
 * RequestFailure around a NetworkFailure, an interrupt of the calling thread an AbortFailure
 * (the interrupt flag stays set).
 */
public class ThumbnailDownloader<T extends ResultBase> {
    private final Context context;
    private final RequestAdapter<T> adapter;
    /**
     * A single client is used for both the block posts and the download GET.
     */
    private final HttpClient client;

    public ThumbnailDownloader(Context context, RequestAdapter<T> adapter) {
        this.context = context;
        this.adapter = adapter;
        this.client = new HttpClient(context);
    }

    /**
     * The opener runs only after requestDownload and the downloadUrl lookup have succeeded, so a
     * failed request never creates the file.
     */
    public void downloadFile(T result, final File file, ProgressListener listener,
                             CancelChecker cancel) throws RequestFailure {
        download(result, new OutputOpener() {
            @Override
            public OutputStream open() throws IOException {
                File parent = file.getParentFile();
                // A null parent means a bare file name. The isDirectory check stops an existing
                // directory from reaching mkdirs, which would return false for it.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("can not create " + parent);
                }
                return new FileOutputStream(file);
            }
        }, listener, cancel);
    }

    /**
     * The OutputFile opens the stream, and download closes it.
     */
    public void downloadFile(T result, final OutputFile file, ProgressListener listener,
                             CancelChecker cancel) throws RequestFailure {
        download(result, new OutputOpener() {
            @Override
            public OutputStream open() throws IOException {
                return file.openOutputStream();
            }
        }, listener, cancel);
    }

    public void uploadFromFile(T result, File file, ProgressListener listener,
                               CancelChecker cancel) throws RequestFailure {
        try {
            upload(result, UploadFile.from(file), listener, cancel);
        } catch (ClientException e) {
            throw failureOf(e);
        }
    }

    public void uploadFile(T result, ParcelFileSource source, ProgressListener listener,
                           CancelChecker cancel) throws RequestFailure {
        try {
            upload(result, UploadFile.from(source), listener, cancel);
        } catch (ClientException e) {
            throw failureOf(e);
        }
    }

    /**
     * A NetworkFailure cause becomes the direct cause, so callers see the same shape as a failed
     * connection in send. Any other ClientException is wrapped whole.
     */
    private static RequestFailure failureOf(ClientException e) {
        return e.getCause() instanceof NetworkFailure
                ? new RequestFailure(e.getCause()) : new RequestFailure(e);
    }

    private void upload(T result, UploadFile file, ProgressListener listener, CancelChecker cancel)
            throws RequestFailure, ClientException {
        Logger.info("ThumbnailDownloader", "upload " + file.name + " session " + adapter.getSessionId(result));
        try {
            UploadEncryptInfo encryptInfo = UploadEncryptInfo.UploadEncryptInfoFactory.create(false);
            // The same chunk size is given to both the state and the task.
            long chunkSize = ChunkSizes.chunkSizeFor(file.size);
            UploadState state = UploadState.create(file, encryptInfo, chunkSize);
            UploadTask task = new UploadTask(file, listener, cancel, encryptInfo, chunkSize);
            // The state's hashes are copied onto the task before buildRequestParameter reads the
            // task.
            task.setKssString(state.getKssString());
            task.setAwsString(state.getAwsString());
            task.setSha1(state.getSha1());

            TransferManager manager = TransferManager.getInstance(context);
            JSONObject created = adapter.request(result, manager.buildRequestParameter(task));
            // A non-null value means nothing needs to be sent. The listener is told the full size
            // has been transferred, and both the block upload and the commit are skipped.
            if (adapter.validateResponse(result, created) != null) {
                // The service has this content already; the answer named the new file.
                if (listener != null) {
                    listener.onSpeedUpdate(file.size, file.size);
                }
                return;
            }
            // If the data object is missing, a JSONException is thrown and turned into
            // RequestFailure below.
            UploadResponse response = manager.parseResponse(created.getJSONObject("data"));
            UploadRequest request = new UploadRequest(state, new UploadParams(
                    JsonMapper.parse(response.getBody(), AccountHashes.UPLOAD_FILE_REQUEST_BIZ_HTTP)));
            request.setUploadData(response.getUploadData());
            // If the request is still paused after setUploadData, it is treated as having no
            // blocks, and upload stops here rather than committing.
            if (request.isPaused()) {
                throw new ClientException("create answer gives no block to upload");
            }
            // Blocks are posted using the shared client, and the cancel checker can stop them part
            // way.
            new ChunkUploader(client, task).upload(file, request, cancel);
            // The request's file name and the cleared paused flag are set on the task before
            // buildUploadInfo reads it for the commit.
            task.setFileName(request.getFileName());
            task.setPaused(false);

            JSONObject committed = adapter.commitUpload(result, manager.buildUploadInfo(task));
            adapter.handleResult(result, committed);
        } catch (InterruptedException e) {
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // for code further up the stack.
            Thread.currentThread().interrupt();
            throw new AbortFailure(e);
        } catch (JSONException | CryptoException e) {
            throw new RequestFailure(e);
        }
    }

    private void download(T result, OutputOpener opener, ProgressListener listener,
                          CancelChecker cancel) throws RequestFailure {
        JSONObject entry = adapter.requestDownload(result);
        String url;
        try {
            url = entry.getString("downloadUrl");
        } catch (JSONException e) {
            throw new RequestFailure(e);
        }
        // If the entry has no size, the value is -1 and the connection's content length is used
        // instead. That can also be -1 if the server sends none, in which case the listener
        // receives -1 as the total.
        long total = entry.optLong("size", -1);
        Logger.info("ThumbnailDownloader", "download session " + adapter.getSessionId(result));

        OutputStream out;
        try {
            out = opener.open();
        } catch (IOException e) {
            throw new RequestFailure(e);
        }
        HttpURLConnection conn = null;
        try {
            conn = client.get(url);
            if (total < 0) {
                total = conn.getContentLengthLong();
            }
            long done = 0;
            // The buffer is 64 KiB, so each read delivers at most 65536 bytes and triggers at most
            // one progress call.
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = conn.getInputStream()) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Both checks run after each read and before writing, so a stopped transfer
                    // writes no further bytes. Cancellation becomes a NetworkFailure, while an
                    // interrupt becomes an AbortFailure.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new AbortFailure(new InterruptedException("download interrupted"));
                    }
                    if (cancel != null && cancel.isCancelled()) {
                        throw new RequestFailure(new NetworkFailure(
                                new IOException("download cancelled", new cancellation.ProcessCancelledException())));
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        listener.onProgress(done, total);
                    }
                }
            }
            // Closing inside the try means a failure while flushing is handled as an IOException
            // below. The close in finally covers early exits, and errors there are only logged.
            out.close();
        } catch (HttpClient.StatusException e) {
            // A status failure is wrapped directly, without a NetworkFailure.
            throw new RequestFailure(e);
        } catch (IOException e) {
            // An IOException that arrives while the interrupt flag is set, such as an interrupted
            // read, is reported as an abort rather than a network failure.
            if (Thread.currentThread().isInterrupted()) {
                throw new AbortFailure(e);
            }
            throw new RequestFailure(new NetworkFailure(e));
        } finally {
            // Runs on every path, including aborts and cancellation.
            if (conn != null) {
                conn.disconnect();
            }
            try {
                out.close();
            } catch (IOException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Opening the stream is deferred until the download URL is known.
     */
    private interface OutputOpener {
        OutputStream open() throws IOException;
    }
}
