/*
 * Defines named failure values for page loading and file operations as constant instances of
 * LoadResult.FailureReason. Each carries a description string identical to its field name. The
 * public constructor allows further values beyond these constants.
 */
package app.filelist2;

public class PageError extends LoadResult.FailureReason {

    /**
     * DrivePageController.mapFailureReason returns this for NetworkChecker.NetworkException, and
     * GET_INDEX_CACHE_ERROR, PARAM_ERROR and NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS for server
     * codes 11006, 10008 and 10015.
     */
    public static final PageError NETWORK_NOT_AVAILABLE = new PageError("NETWORK_NOT_AVAILABLE");
    public static final PageError GET_INDEX_CACHE_ERROR = new PageError("GET_INDEX_CACHE_ERROR");
    public static final PageError PARAM_ERROR = new PageError("PARAM_ERROR");
    public static final PageError NAME_ILLEGAL_CHAR = new PageError("NAME_ILLEGAL_CHAR");
    public static final PageError NAME_CONFLICT = new PageError("NAME_CONFLICT");
    public static final PageError NAME_IS_PRIVATE_SPACE_NAME = new PageError("NAME_IS_PRIVATE_SPACE_NAME");
    public static final PageError DELETE_FILE_NULL = new PageError("DELETE_FILE_NULL");
    public static final PageError COPY_STORAGE_FULL = new PageError("COPY_STORAGE_FULL");
    public static final PageError FILE_NO_EXIST = new PageError("FILE_NO_EXIST");
    public static final PageError FILE_MOVE_COPY_EXIST = new PageError("FILE_MOVE_COPY_EXIST");
    public static final PageError FILE_MOVE_COPY_NO_DELETE = new PageError("FILE_MOVE_COPY_NO_DELETE");
    public static final PageError FILE_MOVE_COPY_SUB_PATH = new PageError("FILE_MOVE_COPY_SUB_PATH");
    public static final PageError TASK_TIME_OUT = new PageError("TASK_TIME_OUT");
    public static final PageError DATA_JSON_ERROR = new PageError("DATA_JSON_ERROR");
    public static final PageError DOWNLOAD_CONTAIN_FOLDER = new PageError("DOWNLOAD_CONTAIN_FOLDER");
    public static final PageError NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS = new PageError("NOT_SUPPORT_MODIFY_FOR_OVERSEAS_USERS");
    public static final PageError NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS = new PageError("NOT_SUPPORT_FOR_OVERSEAS_NEW_USERS");

    /**
     * desc goes to the superclass unchanged, and nothing here rejects a description that is
     * already in use.
     */
    public PageError(String desc) {
        super(desc);
    }

}
