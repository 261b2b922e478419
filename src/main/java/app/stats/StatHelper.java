/*
 * Sends the app's analytics through one shared OneTrack client. Public tracking methods turn UI
 * actions, page views, exposures and network transfer results into parameter maps and hand them to
 * private senders that differ only in event name. UI keys go through TrackTips for their tip
 * string, and that lookup throws for a key it does not know. init must run before any tracking
 * call: it registers an account-change receiver, loads the account, creates the client, and turns
 * on the client's network access only in the CN region with an account present; the receiver
 * recomputes that on every account change. XmssTrafficListener feeds the two transfer reports.
 */
package app.stats;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.miui.newmidrive.ui.widget.FileSortAndViewLayout;
import com.xiaomi.onetrack.Configuration;
import com.xiaomi.onetrack.OneTrack;
import com.xiaomi.onetrack.ServiceQualityEvent;

import app.filelist.EmptyFilter;
import app.filelist.FileCategory;
import app.filelist.FileException;
import app.filelist.FolderCategory;
import app.filelist.NetworkException;
import app.filelist.ParseException2;
import app.filelist.QuotaException;
import app.convert.FileOperation;
import app.log.Logger;
import app.stat.NetFailureStatParam;
import app.stat.NetSuccessStatParam;
import app.util.ReceiverUtils;

import java.util.HashMap;
import java.util.Map;

import miui.accounts.ExtraAccountManager;

/*
 * 埋点顺序: click,view,expose
 * TIP:埋点标示
 * Page:埋点页面
 */
public class StatHelper {
    /**
     * Assigned only in initOneTrack, so until init has run every tracking method dereferences null
     * and throws a NullPointerException.
     */
    private static volatile OneTrack oneTrack;
    /**
     * Written by init and again by the account-change receiver; read only by
     * isAccessNetworkDisabled, so volatile makes the receiver's write visible to later reads.
     */
    private static volatile Account xiaomiAccount;

    /**
     * Read and written only inside the synchronized init, so once set, further init calls return
     * at once.
     */
    private static boolean initialized;

    /**
     * Tests the exception type in order and returns a key that also exists in the TrackTips view
     * map; any other type, or null, gives null. Example: a QuotaException yields "video_category".
     */
    public static String getCategoryName(FileException e) {
        if (e instanceof EmptyFilter) {
            return "image_category";
        } else if (e instanceof NetworkException) {
            return "document_category";
        } else if (e instanceof QuotaException) {
            return "video_category";
        } else if (e instanceof ParseException2) {
            return "music_category";
        }
        return null;
    }

    /**
     * Creates the shared client from the application context of the given context, with exception
     * catching and automatic activity tracking on, then turns debug mode off.
     */
    private static void initOneTrack(Context context) {
        Configuration configuration = new Configuration.Builder().setAppId("YOUR_ONETRACK_APP_ID")
                .setExceptionCatcherEnable(true).setChannel("com.miui.newmidrive")
                .setMode(OneTrack.Mode.APP)
                .setAutoTrackActivityAction(true).build();

        oneTrack = OneTrack.createInstance(context.getApplicationContext(), configuration);
        OneTrack.setDebugMode(false);
    }

    /**
     * Order matters: the account must be loaded before network access is computed, because
     * isAccessNetworkDisabled reads it.
     */
    public static synchronized void init(Context context) {
        if (initialized) {
            return;
        }
        Logger.logTagged("StatHelper", "init stats");
        registerAccountReceiver(context);
        loadXiaomiAccount(context);
        initOneTrack(context);
        OneTrack.setAccessNetworkEnable(context, !isAccessNetworkDisabled());
        // Set only after every step has returned, so if a step throws, the next call runs all
        // steps again, including another receiver registration.
        initialized = true;
    }

    /**
     * Access is disabled outside the CN region or when no account is loaded. Example: a CN device
     * with no logged-in account gets false passed to setAccessNetworkEnable.
     */
    private static boolean isAccessNetworkDisabled() {
        return !TrackTips.isChinaRegion || xiaomiAccount == null;
    }

    private static ServiceQualityEvent.Builder buildServiceQualityEvent(String url) {
        Map<String, Object> params = new HashMap<>();
        params.put("url", url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        return new ServiceQualityEvent.Builder().setScheme(scheme)
                .setHost(host)
                .setPath(path)
                .setExtraParams(params);
    }

    /**
     * Leaves the field null when no account is returned, which keeps network access disabled.
     */
    private static void loadXiaomiAccount(Context context) {
        xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
    }

    /**
     * Reports a failed transfer as a service-quality event: TIMEOUT for result type 2 and FAILED
     * for any other value, with the response code always 0.
     */
    public static void reportTransferFailure(NetFailureStatParam failure) {
        ServiceQualityEvent.ResultType resultType = ServiceQualityEvent.ResultType.FAILED;
        // result type 2 marks a timed-out request
        if (failure.resultType == 2) {
            resultType = ServiceQualityEvent.ResultType.TIMEOUT;
        }
        String url = failure.url.replaceAll("\\?.*", "");
        Map<String, Object> params = new HashMap<>();
        params.put("transferSize", failure.transferDataSize);
        params.put("url", url);
        ServiceQualityEvent event = buildServiceQualityEvent(url)
                .setResponseCode(0)
                .setResultType(resultType)
                .setExceptionTag(failure.exceptionTag)
                .setRequestTimestamp(failure.requestStartTime)
                .setRetryCount(failure.retryCount)
                .setDuration(failure.timeCost)
                .setExtraParams(params)
                .build();
        oneTrack.trackServiceQualityEvent(event);
    }

    /**
     * Mirrors the failure report, but always uses the SUCCESS result type and carries the real
     * response code.
     */
    public static void reportTransferSuccess(NetSuccessStatParam stat) {
        Map<String, Object> params = new HashMap<>();
        params.put("transferSize", stat.transferDataSize);
        params.put("url", stat.url.replaceAll("\\?.*", ""));
        // The same query stripping as the line above, applied a second time for the URL the
        // builder parses.
        ServiceQualityEvent event = buildServiceQualityEvent(stat.url.replaceAll("\\?.*", ""))
                .setResponseCode(stat.responseCode)
                .setResultType(ServiceQualityEvent.ResultType.SUCCESS)
                .setRequestTimestamp(stat.requestStartTime)
                .setRetryCount(stat.retryCount)
                .setDuration(stat.timeCost)
                .setExtraParams(params)
                .build();
        oneTrack.trackServiceQualityEvent(event);
    }

    /*
       Click Adaptor
     */
    public static void trackClickByKey(String key) {
        // The tip lookup throws IllegalStateException for a key missing from the click map, before
        // anything is sent.
        Map<String, Object> params = new HashMap<>();
        params.put("tip", TrackTips.getClickTip(key));
        params.put("operation_key", key);
        trackClick(params);
    }

    public static void trackClickWithPage(String key, String pageName) {
        // Logging comes before the tip lookup, so a key missing from the click map still shows up
        // in the log before the exception.
        Logger.log("key:" + key + " pageName:" + pageName);

        Map<String, Object> params = new HashMap<>();
        params.put("tip", TrackTips.getClickTip(key));
        params.put("operation_key", key);
        params.put("page_key", pageName);
        trackClick(params);
    }

    /**
     * Uses a literal tip and skips TrackTips entirely, so no lookup can fail; the event goes out
     * as "client_reupload_thumbnail".
     */
    public static void trackThumbnailStatus(String thumbnailStatus, boolean isImageType, int resolution) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "69.0.0.0.37242");
        params.put("thumbnail_status", thumbnailStatus);
        params.put("is_image_type", isImageType);
        params.put("resolution", resolution);
        trackThumbnailReupload(params);
    }

    /**
     * Records the "document_preview" page view only when the category is a NetworkException; every
     * other category sends nothing.
     */
    public static void trackDocumentPreview(FileCategory fileCategory) {
        if (fileCategory instanceof NetworkException) {
            trackPageView("document_preview");
        }
    }

    public static void trackDeleteConfirm(boolean confirm, String pageName) {
        final Map<String, Object> params = new HashMap<>();
        // Literal tips equal to the delete_confirm and delete_cancel entries of the TrackTips
        // click map; a change to that map does not reach this event.
        params.put("tip", confirm ? "69.0.0.0.1954" : "69.0.0.0.1955");
        params.put("operation_key", confirm ? "delete_confirm" : "delete_cancel");
        params.put("page_key", pageName);
        trackClick(params);
    }

    /**
     * Uses a literal tip and the "e2ee_decode_error" event name; DecodeErrorReporter supplies the
     * exception text.
     */
    public static void trackDecodeError(String exception) {
        Map<String, Object> params = new HashMap<>();
        params.put("tip", "69.0.0.0.38356");
        params.put("exception", exception);
        oneTrack.track("e2ee_decode_error", params);
    }

    /*
       Expose
     */
    public static void trackExposeWithPage(String key, String pageName) {
        // The exposure lookup throws for a key absent from the TrackTips exposure map.
        Map<String, Object> params = new HashMap<>();
        params.put("tip", TrackTips.getExposeTip(key));
        params.put("operation_key", key);
        params.put("page_key", pageName);
        trackExpose(params);
    }

    /**
     * The checks run in order, with FolderCategory first. Anything unmatched, null included, falls
     * to "other_item", so every call sends exactly one click.
     */
    public static void trackItemClick(FileCategory fileCategory, String pageName) {
        String key = null;
        if (fileCategory instanceof FolderCategory) {
            key = "folder_item";
        } else if (fileCategory instanceof EmptyFilter) {
            key = "image_item";
        } else if (fileCategory instanceof ParseException2) {
            key = "music_item";
        } else if (fileCategory instanceof QuotaException) {
            key = "video_item";
        } else if (fileCategory instanceof NetworkException) {
            key = "document_item";
        } else {
            key = "other_item";
        }

        trackClickWithPage(key, pageName);
    }

    /**
     * Only the six listed operation types map to a key; any other type, or null, sends nothing.
     */
    public static void trackOperation(FileOperation.OperationType operationType, String pageName) {
        String operation = null;
        if (operationType == FileOperation.OperationType.DOWNLOAD) {
            operation = "operate_download";
        } else if (operationType == FileOperation.OperationType.DELETE) {
            operation = "operate_delete";
        } else if (operationType == FileOperation.OperationType.RENAME) {
            operation = "operate_rename";
        } else if (operationType == FileOperation.OperationType.MOVE) {
            operation = "operate_move";
        } else if (operationType == FileOperation.OperationType.COPY) {
            operation = "operate_copy";
        } else if (operationType == FileOperation.OperationType.DETAIL) {
            operation = "operate_detail";
        }
        if (operation != null) {
            trackClickWithPage(operation, pageName);
        }
    }

    /**
     * Accepts codes 0 to 3 and ignores anything else. Example: 2 maps to "file_video" and is sent
     * through trackClickByKey.
     */
    public static void trackFileCategoryClick(int category) {
        String category_name = null;
        if (category == 0) {
            category_name = "file_image";
        } else if (category == 1) {
            category_name = "file_document";
        } else if (category == 2) {
            category_name = "file_video";
        } else if (category == 3) {
            category_name = "file_music";
        }
        if (category_name != null) {
            trackClickByKey(category_name);
        }
    }

    /**
     * Codes 0 to 5 map to upload keys, with 5 meaning folder creation; any other code sends
     * nothing.
     */
    public static void trackUploadClick(int type) {
        String from = null;
        if (type == 0) {
            from = "upload_image";
        } else if (type == 1) {
            from = "upload_document";
        } else if (type == 2) {
            from = "upload_video";
        } else if (type == 3) {
            from = "upload_music";
        } else if (type == 4) {
            from = "upload_file";
        } else if (type == 5) {
            from = "create_folder";
        }
        if (from != null) {
            trackClickByKey(from);
        }
    }

    /**
     * Only downloads and deletes get image-specific keys; every other operation type sends
     * nothing.
     */
    public static void trackImageOperation(FileOperation.OperationType operationType, String pageName) {
        String operation = null;
        if (operationType == FileOperation.OperationType.DOWNLOAD) {
            operation = "operate_download_img";
        } else if (operationType == FileOperation.OperationType.DELETE) {
            operation = "operate_delete_img";
        }
        if (operation != null) {
            trackClickWithPage(operation, pageName);
        }
    }

    /**
     * Sent as an exposure, not a view; the preview page name becomes page_key. Categories not
     * listed send nothing.
     */
    public static void trackPreviewOpen(FileCategory fileCategory) {
        String key = null;
        String pageName = null;
        if (fileCategory instanceof QuotaException) {
            key = "preview_video_play";
            pageName = "video_preview";
        } else if (fileCategory instanceof NetworkException) {
            key = "preview_document_open";
            pageName = "document_preview";
        } else if (fileCategory instanceof ParseException2) {
            key = "preview_music_play";
            pageName = "music_preview";
        } else if (fileCategory instanceof EmptyFilter) {
            key = "preview_image_open";
            pageName = "image_preview";
        }
        if (key != null && pageName != null) {
            trackExposeWithPage(key, pageName);
        }
    }

    /*
       View Adaptor
     */
    public static void trackPageView(String key) {
        // The same key serves both for the view tip lookup and as the page_key value.
        Map<String, Object> params = new HashMap<>();
        params.put("tip", TrackTips.getViewTip(key));
        params.put("page_key", key);
        trackView(params);
    }

    /**
     * Codes map as 1 to move, 2 to copy and 3 to upload; any other code sends nothing.
     */
    public static void trackDirSelect(int type) {
        String page = null;
        if (type == 2) {
            page = "dir_select_copy";
        } else if (type == 1) {
            page = "dir_select_move";
        } else if (type == 3) {
            page = "dir_select_upload";
        }
        if (page != null) {
            trackPageView(page);
        }
    }

    public static void trackSortOperation(FileSortAndViewLayout.SortType sortType, String pageName) {
        String operation = null;
        if (FileSortAndViewLayout.SortType.FILE_SORT_NAME == sortType) {
            operation = "sort_by_name";
        } else if (FileSortAndViewLayout.SortType.FILE_SORT_SIZE == sortType) {
            operation = "sort_by_size";
        } else if (FileSortAndViewLayout.SortType.FILE_SORT_UPLOAD_TIME == sortType) {
            // Upload-time sorting is reported under the "sort_by_create_time" key.
            operation = "sort_by_create_time";
        } else if (FileSortAndViewLayout.SortType.FILE_SORT_MODIFY_TIME == sortType) {
            operation = "sort_by_modify_time";
        }
        if (operation != null) {
            trackClickWithPage(operation, pageName);
        }
    }

    /**
     * Sent as a page view rather than a click. Both keys share one view tip in TrackTips, so only
     * page_key tells them apart.
     */
    public static void trackTransferClick(int type) {
        String from = null;
        if (0 == type) {
            from = "transfer_download";
        } else if (1 == type) {
            from = "transfer_upload";
        }

        if (from != null) {
            trackPageView(from);
        }
    }

    /**
     * Each private sender passes the params map to the client under its own event name: "click",
     * "expose", "client_reupload_thumbnail" or "view".
     */
    private static void trackClick(Map<String, Object> params) {
        oneTrack.track("click", params);
    }

    private static void trackExpose(Map<String, Object> params) {
        oneTrack.track("expose", params);
    }

    private static void trackThumbnailReupload(Map<String, Object> params) {
        oneTrack.track("client_reupload_thumbnail", params);
    }

    private static void trackView(Map<String, Object> params) {
        oneTrack.track("view", params);
    }

    private static void registerAccountReceiver(Context context) {
        // On each account-change broadcast, reloads the account and recomputes network access, so
        // a login or logout turns reporting on or off without another init.
        ReceiverUtils.registerReceiver(context, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        loadXiaomiAccount(context);
                        OneTrack.setAccessNetworkEnable(context, !isAccessNetworkDisabled());
                    }
                }, new IntentFilter("android.accounts.LOGIN_ACCOUNTS_POST_CHANGED"),
                true);
    }
}
