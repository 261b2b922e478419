/*
 * Supplies the thumbnail-upload hooks of ThumbnailUploadParams for one file name. The create and
 * commit URLs are built from that name. Create and commit JSON responses are checked through
 * ResponseChecker, and library failures become ApiException, CloudException or
 * CloudTimeoutException. The large and small thumbnail files come from ThumbnailGenerator, using
 * the size entries in thumbnailInfo. Request parameters carry only the retry count, and the
 * network check goes through the shared NetworkMonitor with this controller's NetworkChecker.
 */
package app.thumbnailupload;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkMonitor;
import app.error.ErrorResult;
import app.error.WrappedException;
import app.glide2.ThumbnailGenerator;
import app.transfer2.RequestUploadParameter;
import app.transfer2.UploadInfo;
import app.util.error.ApiException;
import app.util.error.CloudException;
import app.util.error.CloudTimeoutException;
import app.util.error.NetworkException;
import cloud.selvarel.E2EEManager;
import app.request.JsonParseException;
import app.request.RequestException;
import app.request.ServerErrorException;
import app.log.Logger;
import upload.model.ThumbnailEntry;
import upload.request.ThumbnailUploadParams;
import app.retry.NetworkChecker;

public class ThumbnailUploadController extends ThumbnailUploadParams {

    private final Context context;
    private final NetworkChecker networkChecker;
    private final String fileName;
    /**
     * Passed to ThumbnailGenerator when either thumbnail is made; isE2eeEnabled does not read it.
     */
    private final boolean isEncrypted;

    /**
     * Supplies largeSize and smallSize; a null entry makes the matching thumbnail method throw
     * IOException.
     */
    private final ThumbnailEntry thumbnailInfo;


    public ThumbnailUploadController(Context context, String fileName,
                                     NetworkChecker networkChecker,
                                     boolean isEncrypted,
                                     ThumbnailEntry thumbnailInfo) {
        this.fileName = fileName;
        this.context = context;
        this.networkChecker = networkChecker;
        this.isEncrypted = isEncrypted;
        this.thumbnailInfo = thumbnailInfo;
    }

    /**
     * checkRetryable runs before checkSuccess, so a retryable error is reported first.
     * WrappedException and ErrorResult become ApiException, and JsonParseException becomes
     * CloudException. ServerErrorException becomes CloudTimeoutException with its detail, and any
     * other RequestException becomes ApiException.
     */
    @Override
    public void checkCommitResponse(
            int retryCount, JSONObject response)
            throws ApiException, CloudException, CloudTimeoutException {
        Logger.log("ThumbnailUploadControllerImpl_Log", "onCommitUploadResponse");
        try {
            ResponseChecker.checkRetryable("onThumbCommitUploadResponse", response);
            ResponseChecker.checkSuccess("onThumbCommitUploadResponse", response);
        } catch (WrappedException | ErrorResult e) {
            throw new ApiException(e);
        } catch (JsonParseException e) {
            throw new CloudException(e);
        } catch (RequestException e) {
            if (e instanceof ServerErrorException) {
                throw new CloudTimeoutException(((ServerErrorException) e).detail);
            }
            throw new ApiException(e);
        }
    }

    @Override
    public String createUrl(int retryCount, RequestUploadParameter requestUploadParameter) {
        // Ignores retryCount and the upload parameter, so every retry posts to the same URL.
        // fileName "a1" yields baseUrl + "/files/create/a1/thumbnail", with the name inserted as
        // given, without encoding.
        return String.format(ApiUrls.createThumbnailUrlFormat, fileName);
    }

    @Override
    public boolean isE2eeEnabled() {
        // Reads the global E2EEManager setting on each call, independent of the isEncrypted value
        // given to this controller.
        return E2EEManager.getInstance().isE2eeEnabled();
    }

    @Override
    public String commitUrl(
            int retryCount, UploadInfo uploadinfo) {
        // The commit URL also depends only on fileName, so it uses the same segment as the create
        // URL.
        return String.format(ApiUrls.commitThumbnailUrlFormat, fileName);
    }

    /**
     * Checks the network against networkChecker and rethrows the checker's exception as
     * app.util.error.NetworkException.
     */
    @Override
    public void checkNetwork() throws NetworkException {
        try {
            NetworkMonitor.getInstance().checkNetwork(networkChecker);
        } catch (NetworkChecker.NetworkException e) {
            throw new NetworkException(e);
        }
    }

    @Override
    public boolean checkCreateResponse(int retryCount, JSONObject response)
            throws ApiException, CloudException, CloudTimeoutException {
        JSONObject kssObject;
        Logger.log("ThumbnailUploadControllerImpl_Log", "onRequestUploadResponse");
        try {
            ResponseChecker.checkRetryable("onThumbnailRequestUploadResponse", response);
            ResponseChecker.checkSuccess("onThumbnailRequestUploadResponse", response);
            // A missing data or kss object, or a value there that is not an object, raises
            // JSONException, which the catch below wraps into ApiException.
            kssObject = response.getJSONObject("data").getJSONObject("kss");
            // small is checked first and wins when both are present:
            // {"small":{"is_existed":true},"large":{"is_existed":false}} returns true, taken
            // straight from the response's is_existed flag.
            if (kssObject.has("small")) {
                return kssObject.getJSONObject("small").getBoolean("is_existed");
            }
            if (kssObject.has("large")) {
                return kssObject.getJSONObject("large").getBoolean("is_existed");
            }
            // A response with neither key counts as a parse failure; this JsonParseException is
            // caught below and reaches the caller as CloudException.
            throw new JsonParseException("response not has small or large");
        } catch (WrappedException | ErrorResult e) {
            throw new ApiException(e);
        } catch (JSONException e) {
            // Raw org.json failures are first wrapped in WrappedException, so they reach callers
            // as ApiException just like ResponseChecker's own WrappedException.
            throw new ApiException(new WrappedException(e));
        } catch (JsonParseException e) {
            throw new CloudException(e);
        } catch (RequestException e) {
            // ServerErrorException keeps its detail as a CloudTimeoutException, the same mapping
            // checkCommitResponse uses; any other RequestException becomes ApiException.
            if (e instanceof ServerErrorException) {
                throw new CloudTimeoutException(((ServerErrorException) e).detail);
            }
            throw new ApiException(e);
        }
    }

    @Override
    public File largeThumbnailFile(String path) throws IOException {
        Logger.log("ThumbnailUploadControllerImpl_Log", "getLargeFile");
        ThumbnailEntry.SizeInfo sizeInfo = thumbnailInfo.largeSize;
        if (sizeInfo != null) {
            // Passes 1080 and the large size info to the generator and returns the File it
            // produces as is.
            return ThumbnailGenerator.generateThumbnail
                    (this.context, path, 1080, this.isEncrypted, this.fileName, sizeInfo);
        }
        throw new IOException("need upload large thumbnail, but response don't have largeSizeInfo");
    }

    @Override
    public File smallThumbnailFile(String path) throws IOException {
        Logger.log("ThumbnailUploadControllerImpl_Log", "getSmallFile");
        ThumbnailEntry.SizeInfo sizeInfo = thumbnailInfo.smallSize;
        if (sizeInfo != null) {
            // Same generator call, with 270 and the small size info.
            return ThumbnailGenerator.generateThumbnail
                    (this.context, path, 270, this.isEncrypted, this.fileName, sizeInfo);
        }
        throw new IOException("need upload small thumbnail, but response don't have smallSizeInfo");
    }

    @Override
    public Map<String, String> thumbnailExtras(int retryCount) {
        Map<String, String> extras = new HashMap<>();
        // A fresh map on each call, holding the retry count as a decimal string: retryCount 2
        // gives {"retry":"2"}.
        extras.put("retry", "" + retryCount);
        return extras;
    }

    @Override
    public Map<String, String> thumbnailBaseParams(int retryCount) {
        Map<String, String> baseParams = new HashMap<>();
        // Same single entry as thumbnailExtras but in a separate map, so editing one result leaves
        // the other untouched.
        baseParams.put("retry", "" + retryCount);
        return baseParams;
    }
}
