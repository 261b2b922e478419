package trace;

import request.RequestInfo;

/**
 * The requests of a transfer, named in its failures.
 */
public enum AccountHashes implements RequestInfo {
    UPLOAD_FILE_REQUEST_BIZ_HTTP,
    UPLOAD_FILE_REQUEST_COMMIT,
    UPLOAD_THUMBNAIL_REQUEST_BIZ_HTTP,
    UPLOAD_THUMBNAIL_REQUEST_COMMIT,
    UPLOAD_BLOCK,
    DOWNLOAD_FILE
}
