/*
 * Builds every storage API endpoint once, when the class loads, by appending a fixed path to
 * baseUrl. All fields are static final, so a change to the marker file or the host setting after
 * class load never reaches these strings. Constants ending in Format hold one %s for
 * String.format. ThumbnailUploadController fills the thumbnail ones with its file name, so
 * commitThumbnailUrlFormat formatted with "a1" ends in "/files/commit/a1/thumbnail".
 */
package app.thumbnailupload;

import java.io.File;

import app.cloudutil.CloudConfig;

public class ApiUrls {
    /**
     * Checked by a single File.exists call during class initialization; only the file's presence
     * matters, not its contents.
     */
    private static final boolean previewEnabled = new File("/data/system/xiaomi_account_preview").exists();
    /**
     * The server setting (CloudConfig.Hosts) wins; otherwise the marker file selects the preview
     * host, and its absence selects the production host.
     */
    public static final String baseUrl = CloudConfig.Hosts.resolve(previewEnabled ?
            "http://api.preview.storage.example/v2/user" :
            "https://api.storage.example/v2/user", "/v2/user");

    /**
     * Each endpoint is plain concatenation, so a baseUrl that ended in a slash would give paths
     * with a double slash.
     */
    public static final String folderChildrenUrl = baseUrl + "/folders/children";
    public static final String createFileUrl = baseUrl + "/files/create";
    public static final String commitFileUrl = baseUrl + "/files/commit";
    public static final String downloadUrl = baseUrl + "/files/download";
    public static final String thumbnailsUrl = baseUrl + "/files/thumbnails";
    public static final String filemanagerRecordsUrl = baseUrl + "/records/filemanager";
    public static final String renameRecordUrl = baseUrl + "/records/rename";
    public static final String syncRecordsUrl = baseUrl + "/records/sync";
    public static final String timelineSearchUrl = baseUrl + "/search/timeline";
    public static final String searchUrl = baseUrl + "/search";
    public static final String taskQueryUrl = baseUrl + "/records/taskquery";
    public static final String thumbnailUrl = baseUrl + "/files/thumbnail";
    public static final String createFolderUrl = baseUrl + "/folders/create";
    public static final String createPrivacyFolderUrl = baseUrl + "/folders/createPrivacyFolder";
    public static final String folderDetailUrl = baseUrl + "/folders/detail";
    public static final String recordDirUrl = baseUrl + "/records/dir/get";
    public static final String onlinePlayUrl = baseUrl + "/files/play/online";
    public static final String litetokenUrl = baseUrl + "/litetoken/get";
    /**
     * One %s slot for String.format; formatting it with no argument throws
     * MissingFormatArgumentException.
     */
    public static final String encryptInfoUrlFormat = baseUrl + "/files/get/%s/encryptInfo";

    // for ai recommend
    public static final String aiStatusGetUrl = baseUrl + "/ai/status/get";
    public static final String aiStatusUpdateUrl = baseUrl + "/ai/status/update";
    public static final String aiRecommendListUrl = baseUrl + "/ai/recommend/list";
    public static final String aiRecommendDetailUrl = baseUrl + "/ai/recommend/detail";
    public static final String aiRecommendThumbnailUrl = baseUrl + "/ai/recommend/thumbnail";
    public static final String aiRecommendThumbnailsUrl = baseUrl + "/ai/recommend/thumbnails";
    public static final String aiRecommendDeleteUrl = baseUrl + "/ai/recommend/delete";
    // for full records
    public static final String fullRecordsUrl = baseUrl + "/records/full/get";
    // for thumbnail upload
    public static final String createThumbnailUrlFormat = baseUrl + "/files/create/%s/thumbnail";
    /**
     * Formatted with the same file name as the create URL, so the create and commit steps for one
     * thumbnail address the same path segment.
     */
    public static final String commitThumbnailUrlFormat = baseUrl + "/files/commit/%s/thumbnail";
    public static final String thumbnailStatusUrlFormat = baseUrl + "/files/get/%s/thumbnailStatusInfo";
}
