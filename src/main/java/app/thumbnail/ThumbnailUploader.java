/*
 * Uploads a file, or an image's small and large thumbnails, through a chunked upload flow driven
 * by a DataProvider. uploadThumbnails and uploadFromFile both lead into uploadFile, which builds
 * encryption info (with a per-resolution IV when key data is given) and sizes chunks. It then asks
 * the provider for upload parameters, turns the reply into an UploadRequest for uploadChunks, and
 * commits the upload through the provider. The HttpClient built in the constructor is shared by
 * every ChunkUploader. Checked exceptions inside uploadFile are rethrown unchecked, while the
 * public entry points log and swallow ClientException.
 */
package app.thumbnail;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import chunk.ChunkUploader;
import chunk.UploadResponse;
import client.ClientException;
import cloud.selvarel.CryptoException;
import error.UploadException;
import io.monitor.CancelChecker;
import monitor.HttpClient;
import params.UploadParams;
import result.ResultBase;
import result.SecondaryResult;
import trace.AccountHashes;
import app.transfer2.RequestUploadParameter;
import transfer.TransferManager;
import app.transfer2.UploadInfo;
import app.transfer2.UploadTask;
import app.upload.UploadEncryptInfo;
import upload.UploadFile;
import upload.UploadRequest;
import upload.UploadState;
import upload.request.ThumbnailUploadParams;
import util.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

import json.JsonMapper;

public class ThumbnailUploader<T extends ResultBase> {
    private final HttpClient httpClient;
    private final DataProvider<T> dataProvider;
    private final Context context;

    public ThumbnailUploader(Context context, DataProvider<T> dataProvider)
    {
        this.context = context;
        this.dataProvider = dataProvider;
        this.httpClient = new HttpClient(context);
        // The user agent is fixed once here and sent on every request made through this shared
        // client.
        this.httpClient.setOption(HttpClient.OPTION_USER_AGENT, buildUserAgent(context));
    }

    /**
     * Parses the reply body into static fields and attaches the reply's upload data. When the
     * task's encryptor needs encryption, it also attaches the record key and IV, so a request
     * never carries those fields for unencrypted uploads.
     */
    private UploadRequest buildUploadRequest(UploadResponse delegate, UploadState uploader, UploadTask task) throws ClientException, JSONException {
        Map<String, Object> staticFields = JsonMapper.parse(delegate.getBody(), AccountHashes.UPLOAD_THUMBNAIL_REQUEST_BIZ_HTTP);

        UploadParams params = new UploadParams(staticFields);

        UploadRequest request = new UploadRequest(uploader, params);
        request.setUploadData(delegate.getUploadData());
        if (task.getEncryptor().isNeedEncrypt()) {
            request.setEncryptKey(task.getEncryptor().getRecordKey());
            request.setRecordId(task.getEncryptor().getRecordIV());
        }
        return request;
    }
    /**
     * The IV depends only on the SHA-1 string and the resolution. For example, "abc" with 270
     * digests the text "abc270". So the small and large thumbnails of one file get different IVs,
     * and repeating an upload gives the same IV. A null sha1 fails with UploadException before any
     * digest is taken.
     */
    private String computeIv(int resolution, String sha1) throws UploadException, CryptoException {
        try {
            if (sha1 == null)
                throw new UploadException("origin file sha1 is null");
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update((sha1 + resolution).getBytes());
            byte[] sha1Bytes = digest.digest();

            // the IV uses the first 16 bytes of the digest
            byte[] ivBytes = new byte[16];
            // A SHA-1 digest is 20 bytes, so taking 16 is always in range. Sixteen bytes encode to
            // 22 URL-safe Base64 characters without padding.
            System.arraycopy(sha1Bytes, 0, ivBytes, 0, 16);
            String iv = android.util.Base64.encodeToString(ivBytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
            return iv;
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException("NoSuchAlgorithmException happened when get record iv", e);
        }
    }
    private static String buildUserAgent(Context context)
    {
        String s = String.format("KssRC4/1.0 %s/%s S3SDK/%s", context.getPackageName(), AppInfo.getVersion(context), "0.9.0a");

        return s;
    }
    private void logError(Exception e) {
        TransferManager.getInstance(context).reportError(e);
    }
    /**
     * Loops until the request reports completion or the thread is interrupted. Each pass that is
     * neither completed nor paused uploads with a fresh ChunkUploader.
     */
    private void uploadChunks(UploadTask task, UploadRequest request, UploadFile file) throws InterruptedException, ClientException {
        do {
            // Thread.interrupted clears the interrupt flag as it checks it.
            if(Thread.interrupted())
                throw new InterruptedException();

            if (request.isCompleted()) {
                // Copying the final state and clearing paused is what lets the retry loop in
                // uploadFile stop.
                task.setFileName(request.getFileName());
                task.setAwsString(request.getState().getAwsString());
                task.setPaused(false);
                break;
            }
            if (request.isPaused()) {
                task.setPaused(true);
                // The continue in a do-while(true) goes back to the top, re-checking the state
                // without uploading.
                continue;
            }
            CancelChecker cancelChecker = task.getCallback();
            ChunkUploader helper = new ChunkUploader(httpClient, task);
            helper.upload(file, request, cancelChecker);
        } while(true);
    }
    /**
     * A null result or file fails with UploadException. Any checked exception from the whole body
     * leaves through rethrow undeclared.
     */
    private void uploadFile(T result, UploadFile file, CancelChecker cancelChecker, int resolution, ThumbnailInfo thumbnailInfo, String fileName)
    {
        try {
            if (result == null || file == null) {
                throw new UploadException("参数错误，请参考API文档");
            }
            UploadEncryptInfo encryptInfo = null;
            try {
                encryptInfo = thumbnailInfo != null ?
                        UploadEncryptInfo.UploadEncryptInfoFactory.createForRecord(computeIv(resolution, thumbnailInfo.sha1), thumbnailInfo.info, fileName) :
                        UploadEncryptInfo.UploadEncryptInfoFactory.create(false);
            } catch (CryptoException | JSONException e) {
                logError(e);
                throw rethrow(e);
            }
            // A 5 GiB file gives 8 MiB chunks here, and the same size is given to both the state
            // and the task.
            long chunkSize = ChunkSizes.chunkSizeFor(file.size);

            UploadState uploader = UploadState.create(file, encryptInfo, chunkSize);

            UploadTask task = new UploadTask(file, null, cancelChecker, encryptInfo, chunkSize);
            task.setAwsString(uploader.getAwsString());
            task.setKssString(uploader.getKssString());
            // Starting paused makes the retry loop below run at least once.
            task.setPaused(true);

            AccountHashes step = AccountHashes.UPLOAD_THUMBNAIL_REQUEST_BIZ_HTTP;
            try {
                for (int retry = 0; retry < 5; retry++) {
                    // The loop ends as soon as uploadChunks has completed the request and cleared
                    // paused.
                    if (!task.isPaused())
                        break;

                    RequestUploadParameter params = TransferManager.getInstance(context).buildRequestParameter(task);
                    JSONObject ret = dataProvider.request(result, params);
                    boolean isError = dataProvider.validateResponse(result, ret) != null;
                    // A non-null validation result ends the upload quietly, with no commit and no
                    // exception.
                    if (isError)
                        return;
                    JSONObject data = ret.getJSONObject("data");
                    UploadRequest request = buildUploadRequest(TransferManager.getInstance(context).parseResponse(data), uploader, task);
                    uploadChunks(task, request, file);
                }

                // From here on, a JSONException is tagged with the commit step instead of the
                // request step.
                step = AccountHashes.UPLOAD_THUMBNAIL_REQUEST_COMMIT;

                UploadInfo commit = TransferManager.getInstance(context).buildUploadInfo(task);
                JSONObject ret = dataProvider.commitUpload(result, commit);
                dataProvider.handleResult(result, ret);
            } catch (JSONException e) {
                UploadException de = new UploadException(e);
                de.setStep(step.toString());
                throw de;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The ThumbnailInfo's sha1 is set to fileName, and uploadFile receives a null fileName.
     * ClientException and JSONException are logged and swallowed; other failures propagate
     * unchecked.
     */
    public void uploadFromFile(T result, File file, CancelChecker cancelChecker, int resolution, String fileName, JSONObject thumbnailObject)
    {
        try {
            ThumbnailInfo info = null;
            if (thumbnailObject != null)
                info = ThumbnailInfo.Factory.fromJson(fileName, thumbnailObject);
            uploadFile(result, UploadFile.from(file), cancelChecker, resolution, info, null);
        } catch(ClientException|JSONException e) {
            logError(e);
        }
    }
    /**
     * Does nothing when the provider has no thumbnail params. Otherwise it may upload the small
     * one, then the large one. Each upload is wrapped in a SecondaryResult that is passed where a
     * T is expected.
     */
    public void uploadThumbnails(T result, String filePath, CancelChecker cancelChecker, ThumbnailInfo info, String fileName) throws IOException
    {
        ThumbnailUploadParams thumbnailController = dataProvider.getThumbnailParams(result);
        if(thumbnailController == null) {
            Log.i("ThumbnailFileMaster", "thumbnail controller is null, not need upload thumbnail");
            return;
        }
        SecondaryResult secondaryResult = new SecondaryResult(3, thumbnailController);
        try {
            if (dataProvider.needSmallThumbnail(result)) {
                Log.i("ThumbnailFileMaster", "upload small thumbnail");
                File thumbnailFile = thumbnailController.smallThumbnailFile(filePath);
                // The resolution is set on the params before each upload and also feeds the IV:
                // 270 for small, 1080 for large.
                thumbnailController.setResolution(270);
                uploadFile((T) secondaryResult, UploadFile.from(thumbnailFile), cancelChecker, 270, info, fileName);
            }
            if (dataProvider.needLargeThumbnail(result)) {
                Log.i("ThumbnailFileMaster", "upload large thumbnail");
                File thumbnailFile = thumbnailController.largeThumbnailFile(filePath);
                thumbnailController.setResolution(1080);
                uploadFile((T) secondaryResult, UploadFile.from(thumbnailFile), cancelChecker, 1080, info, fileName);
            }
        } catch (ClientException e) {
            logError(e);
        }
    }

    // rethrows a checked exception without declaring it
    private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
        throw (E) thrown;
    }

}
