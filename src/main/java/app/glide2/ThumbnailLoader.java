/*
 * Glide model loader that turns a CacheKey into a thumbnail InputStream. For each load, the
 * fetcher asks the server for thumbnail info, retrying while the server lists the file as still
 * generating, and streams the server thumbnail, decrypting it when encryption info is present.
 * When there is no server thumbnail, a QuotaException in the key's options fails the load, and
 * otherwise the load also fails unless E2EEManager reports encryption enabled. With encryption
 * enabled, the original file is downloaded into the cache, or a cached copy whose SHA-1 matches is
 * reused. That file is handed to Glide, and then 270 and 1080 thumbnails are generated with
 * ThumbnailGenerator and uploaded. All of this runs synchronously on Glide's loading thread.
 */
package app.glide2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.miui.newmidrive.MiDriveApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

import app.error.ErrorResult;
import app.error.WrappedException;
import app.filelist.QuotaException;
import app.retry.NetworkChecker;
import app.thumbnailupload.FileApi;
import app.thumbnailupload.ThumbnailUploadController;
import app.thumbnailupload.UploadHelper;
import app.transfer3.FileTransferClient;
import app.stats.StatHelper;
import app.util.DigestUtils;
import app.util.FileUtils;
import cloud.selvarel.E2EEManager;
import app.log.Logger;
import upload.model.CacheKey;
import upload.model.ThumbnailEntry;
import upload.model.ThumbnailInfo;
import upload.model.ThumbnailUploadInfo;

public class ThumbnailLoader implements ModelLoader<CacheKey, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull CacheKey model, int width, int height, @NonNull Options options) {
        // The CacheKey itself is Glide's cache key, so its equality decides when cached results
        // are reused. Width, height and options are ignored.
        return new LoadData<>(model, new ThumbnailFetcher(model));
    }

    @Override
    public boolean handles(@NonNull CacheKey model) {
        // Claims every CacheKey, so this loader serves all models of that type.
        return true;
    }

    private static class ThumbnailFetcher implements DataFetcher<InputStream> {
        private static final int TIMEOUT_MS = 30000;

        /**
         * Set once onDataReady has been called, so later exceptions are only logged and
         * onLoadFailed is not called after success.
         */
        private boolean mDelivered;
        /**
         * The delivered stream, held so cleanup can close it.
         */
        private InputStream mStream;
        private final CacheKey model;

        public ThumbnailFetcher(CacheKey key) {
            model = key;
        }

        /**
         * A cached original counts only if it exists, is a regular file and its SHA-1 equals the
         * key's signature. Any hashing IOException counts as invalid, which forces a fresh
         * download.
         */
        private boolean isCachedFileValid(String path, String signature) {
            try {
                File f = new File(path);
                return !FileUtils.isPathMissing(f) && f.isFile() && signature.equals(DigestUtils.sha1File(f));
            } catch (IOException e) {
                Logger.info(e);
                return false;
            }
        }

        private Context getContext() {
            return MiDriveApp.getAppContext();
        }

        /**
         * Resolves a content URI to a filesystem path by reading the MediaStore DATA column of the
         * first row.
         */
        private String queryDataPath(Uri contentUri, ContentResolver cr) {
            String[] proj = new String[]{MediaStore.Files.FileColumns.DATA};
            Cursor cursor = cr.query(contentUri, proj, null, null, null);
            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(proj[0]);
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }

        /**
         * Thumbnails are looked up by model.fileName. Returns a live stream on HTTP 200, or null
         * when there is no entry or no usable answer. Network errors from opening or reading the
         * connection propagate to loadData.
         */
        private InputStream fetchThumbnailStream(ThumbnailUploadInfo info) throws Exception {
            // use fileId store thumbnail.
            ThumbnailInfo thumbnailInfo = info.thumbnails.get(model.fileName);
            if (thumbnailInfo != null) {
                // Up to 3 attempts, 1 s apart, but only while the server answers 516 with
                // X_THUMB_RETRY set to "supported". Any other non-200 code stops at once and null
                // is returned.
                for (int i = 0; i < 3; i++) {
                    // Each attempt opens a new connection with 30 s connect and read timeouts.
                    HttpURLConnection connection = (HttpURLConnection) new URL(thumbnailInfo.url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);

                    int statusCode = connection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        // The connection is not disconnected on success, because Glide still has
                        // to read this stream and cleanup closes it.
                        InputStream stream = connection.getInputStream();
                        // if e2ee enabled ,  the thumbnail is encrypted
                        if (thumbnailInfo.encryptInfo != null) {
                            // Wraps the body so Glide receives plaintext.
                            stream = E2EEManager.getInstance().decryptStream(stream, thumbnailInfo.encryptInfo);
                        }
                        return stream;
                    }

                    // only retry for scenario: generating thumbnail
                    if (statusCode == 516) {
                        String header = connection.getHeaderField("X_THUMB_RETRY");
                        connection.disconnect();
                        if (!"supported".equals(header)) {
                            Logger.info("ThumbnailLoader_Log", "get thumbnail stream failed, status code is " + statusCode);
                            break;
                        }
                        Logger.debug("ThumbnailLoader_Log", "retry request thumbnail stream");
                    } else {
                        connection.disconnect();
                        Logger.info("ThumbnailLoader_Log", "get thumbnail stream failed, status code is " + statusCode);
                        break;
                    }
                    // Reached only after a 516 that allows retry. A third such answer still sleeps
                    // once before the loop ends, so three 516s cost three requests, about 3 s, and
                    // a null result.
                    Thread.sleep(1000);
                }
            } else {
                Logger.info("ThumbnailLoader_Log", "getThumbnail info null, file id is " + model.fileName);
            }
            return null;
        }

        /**
         * Mirrors the file's server directory under the cache's "thumbnail" folder and names the
         * local copy after model.format. Returns the path even if the download produced nothing,
         * and loadData checks for that.
         */
        private String prepareOriginFile() throws ErrorResult, WrappedException, NetworkChecker.NetworkException, InterruptedException, app.request.HttpException, app.request.RequestException, app.request.JsonParseException {
            String dirPath = new File(FileApi.getDirPath(getContext(), NetworkChecker.create(getContext()), model.fileName).path).getParent();
            // A server path with no parent maps to the thumbnail root itself.
            dirPath = dirPath == null ? "" : dirPath;
            File dir = new File(getContext().getExternalCacheDir(), "thumbnail/" + dirPath);
            if (FileUtils.isPathMissing(dir)) {
                dir.mkdirs();
            }
            String fullName = new File(dir, model.format).getAbsolutePath();
            // Reuses a previous download when its hash still matches, which skips the network
            // transfer.
            if (!TextUtils.isEmpty(fullName) && isCachedFileValid(fullName, model.signature)) {
                return fullName;
            }
            // Downloads the file with model.fileName as its id into the computed path.
            UploadHelper.downloadFile(NetworkChecker.create(getContext()), null, new File(fullName), new String[]{model.fileName}, false, true);
            return fullName;
        }

        /**
         * Generates and uploads the small size first and then the large size, each only when the
         * server sent size info for it, and both through one controller and the same encryption
         * info.
         */
        private void uploadThumbnails(String filePath, ThumbnailUploadInfo info) throws IOException, JSONException {
            ThumbnailEntry entry = info.clientThumbnails.get(model.fileName);
            // Thrown after the data was already delivered, so loadData only logs it.
            if (entry == null) {
                throw new JSONException("/thumbnails not return thumbnail size info, id is: " + model.fileName);
            }
            ThumbnailUploadController thumbnailUploadController = new ThumbnailUploadController(getContext(), model.fileName, NetworkChecker.create(getContext()), true, entry);
            try {
                JSONObject encryptInfo = FileApi.getFileEncryptInfo(NetworkChecker.create(getContext()), model.fileName);
                if (entry.smallSize != null) {
                    Logger.debug("ThumbnailLoader_Log", "upload small thumbnail");
                    // Passes true so the file is treated as an image. The 270 is both the name
                    // suffix of the generated file and the size tag sent with the upload.
                    File file = ThumbnailGenerator.generateThumbnail(getContext(), filePath, 270, true, model.fileName, entry.smallSize);
                    FileTransferClient.uploadFile(file, thumbnailUploadController, 270, model.signature, encryptInfo);
                    StatHelper.trackThumbnailStatus(entry.smallStatus, true, 270);
                }
                if (entry.largeSize != null) {
                    Logger.debug("ThumbnailLoader_Log", "upload large thumbnail");
                    File file = ThumbnailGenerator.generateThumbnail(getContext(), filePath, 1080, true, model.fileName, entry.largeSize);
                    FileTransferClient.uploadFile(file, thumbnailUploadController, 1080, model.signature, encryptInfo);
                    StatHelper.trackThumbnailStatus(entry.largeStatus, true, 1080);
                }
            } catch (Exception e) {
                // Any failure stops the remaining uploads and keeps the downloaded original, so a
                // later load can reuse it if its hash matches.
                Logger.info("ThumbnailLoader_Log", "upload thumbnail failed ", e);
                return;
            }

            // finally delete download origin file
            Logger.debug("ThumbnailLoader_Log", "upload thumbnail success, delete download file");
            // Reached only when every requested size uploaded, so the cached original is no longer
            // needed.
            FileUtils.deleteRecursively(new File(filePath));
        }

        /**
         * Blocks for network waits, sleeps and uploads. Exactly one of onDataReady or onLoadFailed
         * is called, except when an early exception is followed by nothing.
         */
        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            ThumbnailUploadInfo info = null;
            try {
                // 1. fetch thumbnail
                for (int i = 0; i < 3; i++) {
                    // Retries while the server lists the id in retryIds. For example, being listed
                    // twice and then not gives three calls with two 1 s sleeps, and being listed
                    // on all three calls fails the load.
                    info = FileApi.getThumbnails(NetworkChecker.create(getContext()), model.index,
                            Collections.singletonList(model.fileName));

                    if (info.retryIds.contains(model.fileName)) {
                        if (i == 2) {
                            callback.onLoadFailed(new Exception("retry 3 time for xmss generate thumbnail"));
                            return;
                        }
                        Logger.debug("ThumbnailLoader_Log", "xmss generate thumbnail, retry after 1s ");
                        Thread.sleep(1000);
                        continue;
                    }
                    break;
                }

                // info is the last response from the loop above.
                InputStream thumbnailStream = fetchThumbnailStream(info);
                if (thumbnailStream != null) {
                    mStream = thumbnailStream;
                    callback.onDataReady(thumbnailStream);
                    mDelivered = true;
                    return;
                } else if (model.options instanceof QuotaException) {
                    callback.onLoadFailed(new Exception("get thumbnails null, and type is video"));
                    return;
                } else if (!E2EEManager.getInstance().isE2eeEnabled()) {
                    callback.onLoadFailed(new Exception("get thumbnails null, and e2ee is close"));
                    return;
                }
                // 2. download origin file
                String originPath = prepareOriginFile();
                if (FileUtils.isContentMissing(getContext(), originPath)) {
                    Logger.info("ThumbnailLoader_Log", "download origin file failed, file id is " + model.fileName);
                    callback.onLoadFailed(new Exception("download origin file failed"));
                } else {
                    // A content URI string is converted to a file path so FileInputStream can open
                    // it.
                    if (originPath.startsWith("content")) {
                        originPath = queryDataPath(Uri.parse(originPath), getContext().getContentResolver());
                    }
                    Logger.info("ThumbnailLoader_Log", "download origin file success, display origin file");
                    // Glide displays the original file itself as the result of this load.
                    mStream = new FileInputStream(originPath);
                    callback.onDataReady(mStream);
                    mDelivered = true;
                    // Runs after delivery, so its failures never reach the callback.
                    uploadThumbnails(originPath, info);
                }
            } catch (Exception e) {
                // Uses mDelivered to choose between failing the load and only logging.
                if (!mDelivered) {
                    Logger.info("ThumbnailLoader_Log", "load data error ", e);
                    callback.onLoadFailed(e);
                } else {
                    Logger.info("ThumbnailLoader_Log", "load data success, but meet Exception", e);
                }
            }
        }

        @Override
        public void cleanup() {
            // Closes whichever stream was delivered, whether the server thumbnail or the original
            // file. Close errors are only logged.
            if (mStream != null) {
                try {
                    mStream.close();
                } catch (IOException e) {
                    Logger.info(e);
                }
            }
        }

        /**
         * Does nothing, so a load in progress runs until its network calls, sleeps and uploads
         * finish.
         */
        @Override
        public void cancel() {

        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Reports REMOTE even when the original file came from the local cache.
            return DataSource.REMOTE;
        }
    }
}
