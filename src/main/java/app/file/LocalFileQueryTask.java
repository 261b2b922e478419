/*
 * Pages through the device's MediaStore for files of one category and returns them as a
 * FileListResult. doStep runs in two calls: the first, with a null state, returns
 * START_QUERY_CATEGORY, and the second runs queryFiles. queryFiles picks a content URI,
 * projection, LIKE selection and sort order, with a limit clause appended, from the constructor's
 * fileType, sortType, offset and limit. Each cursor row's path is resolved to an existing,
 * visible, non-directory file and typed by its extension. The page and a full-page flag are stored
 * in result, which getResult returns; it stays null before the query step.
 */
package app.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import app.filelist.ConnectException;
import app.filelist.FileException;
import app.filelist.FileItem;
import app.filelist.ParseException2;
import app.filelist.ProtocolException;
import app.filelist.QuotaException;
import app.filelist.RetryException;
import app.filelist.ServerException;
import app.filelist.SslException;
import app.filelist.TimeoutException2;
import app.filelist.CancelException;
import app.filelist.EmptyFilter;
import app.log.Logger;
import app.transfer4.BaseTask;
import app.transfer4.FileListResult;
import app.transfer4.SortType;
import app.transfer4.ValueTask;
import app.util.FileUtils;
import app.util.StopWatch;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFileQueryTask extends ValueTask<FileListResult> {
    /**
     * The only step this task defines; doStep compares by identity, so any other instance, even
     * one with the same description, reaches the IllegalStateException.
     */
    public static class StartQueryState extends BaseTask.TaskStep {
        public static final StartQueryState START_QUERY_CATEGORY = new StartQueryState("START_QUERY_CATEGORY");

        public StartQueryState(String desc) {
            super(desc);
        }
    }

    /**
     * Substrings that buildSelection combines with a .txt ending to drop matching text files from
     * document queries.
     */
    private final String logFolderName;
    private final String debugFolderName;

    /**
     * Decides content URI, projection and selection; must be non-null or queryFiles fails with
     * IllegalArgumentException.
     */
    private final FileException fileType;
    private FileListResult result;
    private StopWatch stopwatch;
    /**
     * Paging applies only when offset is at least 0 and limit is positive; otherwise no limit
     * clause is added.
     */
    private final int limit;
    private final int offset;
    private final SortType sortType;
    /**
     * Columns common to all queries; videoProjection adds DURATION and is chosen by getProjection
     * for QuotaException only.
     */
    private String[] projection;
    private String[] videoProjection;

    public LocalFileQueryTask(BaseTask.TaskParams params, FileException fileType, SortType sortType, int offset, int limit) {
        super(params);

        this.stopwatch = new StopWatch();
        this.projection = new String[]{
                MediaStore.MediaColumns._ID,

                MediaStore.MediaColumns.DISPLAY_NAME,

                MediaStore.MediaColumns.DATA,

                MediaStore.MediaColumns.SIZE,

                MediaStore.MediaColumns.DATE_ADDED,

                MediaStore.MediaColumns.DATE_MODIFIED
        };

        this.videoProjection = new String[]{
                MediaStore.MediaColumns._ID,

                MediaStore.MediaColumns.DISPLAY_NAME,

                MediaStore.MediaColumns.DATA,

                MediaStore.MediaColumns.SIZE,

                MediaStore.MediaColumns.DATE_ADDED,

                MediaStore.MediaColumns.DATE_MODIFIED,

                MediaStore.Video.VideoColumns.DURATION
        };


        this.logFolderName = "log";
        this.debugFolderName = "debug";


        this.fileType = fileType;
        this.sortType = sortType;
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * A null sortType, or a constant not listed, gives a null order. NAME sorts by TITLE with the
     * LOCALIZED collation of Android's SQLite; LOCAL_TIME puts the newest modification first.
     */
    private String getSortOrder(SortType sortType) {
        if (sortType == null) {
            return null;
        }
        String sortOrder = null;
        switch (sortType) {
            case NAME: {
                sortOrder = MediaStore.Files.FileColumns.TITLE + " COLLATE LOCALIZED ASC";
                break;
            }
            case SIZE_DESC: {
                sortOrder = MediaStore.Files.FileColumns.SIZE + " DESC";
                break;
            }
            case SIZE_ASC: {
                sortOrder = MediaStore.Files.FileColumns.SIZE + " ASC";
                break;
            }
            case LOCAL_TIME: {
                sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
                break;
            }
            default:
                break;
        }

        return sortOrder;
    }

    private void queryFiles() throws BaseTask.NetworkException {
        Cursor cursor = null;
        try {

            // Reset so the section logged at the end covers this query alone.
            stopwatch.reset();

            String sortOrder = getSortOrder(sortType);
            // The paging text rides on the sort order string: SIZE_DESC with offset 20 and limit
            // 10 gives "SIZE DESC limit 20,10", so rows 21 to 30 are returned.
            if (offset >= 0 && limit > 0) {
                sortOrder += " limit " + offset + "," + limit;
            }

            // Both checks come after the sort text is built and throw IllegalArgumentException, so
            // they end in the catch below like a provider error would.
            if (fileType == null) {
                throw new IllegalArgumentException("fileType is null");
            }

            Uri uri = getContentUri();
            if (uri == null) {
                throw new IllegalArgumentException("uri is null");
            }

            // No selection arguments are passed; the suffixes are written literally into the
            // selection string.
            cursor = getContext().getContentResolver().query(
                    uri,
                    getProjection(),
                    buildWhereClause(),
                    null, sortOrder);

            // True only when the cursor returned exactly limit rows, i.e. the page was filled.
            boolean isFull = (cursor != null && cursor.getCount() == limit);

            List fileItems = buildFileList(cursor);

            Logger.info("sortOrder: " + sortOrder + ", uri = " + uri
                    + ", fileItems = " + fileItems);

            result = new FileListResult(fileItems, isFull, 0, false);

            stopwatch.logSection("LocalBaseFileFileTask query time");
        } catch (IllegalArgumentException e) {

            // The IllegalArgumentException is handed to BaseTask.throwAsNetworkException; the
            // finally block closes the cursor on success and failure alike.
            BaseTask.throwAsNetworkException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    /**
     * For {"doc","docx"} this builds "(((DATA LIKE '%.doc') OR (DATA LIKE '%.docx')) and (DATA not
     * like '%log%.txt' and DATA not like '%debug%.txt'))", with DATA being the column name.
     */
    private String buildSelection(String[] filters) {
        StringBuilder selection = new StringBuilder();
        selection.append("((");
        for (String suffix : filters) {
            selection.append("(" + MediaStore.Files.FileColumns.DATA + " LIKE '%." + suffix + "') OR ");
        }
        // drop the trailing " OR " and exclude log/debug text files
        selection = new StringBuilder(selection.substring(0, selection.lastIndexOf(")") + 1));
        // The patterns allow any characters between the folder word and ".txt", so any .txt path
        // containing "log" or "debug" anywhere, such as ".../catalog.txt", is excluded.
        selection.append(") and ("
                + MediaStore.MediaColumns.DATA + " not like '%" + logFolderName + "%.txt'"
                + " and " + MediaStore.MediaColumns.DATA + " not like '%" + debugFolderName + "%.txt'"
                + ")");
        selection.append(")");
        return selection.toString();
    }

    /**
     * Document and other types read the general Files table, while audio, video and images read
     * their own tables; any other type gives null, which queryFiles turns into an
     * IllegalArgumentException.
     */
    private Uri getContentUri() {
        FileException fileType = this.fileType;
        if (fileType instanceof app.filelist.NetworkException || fileType instanceof ServerException) {
            return MediaStore.Files.getContentUri("external");
        } else if (fileType instanceof ParseException2) {
            return MediaStore.Audio.Media.getContentUri("external");
        } else if (fileType instanceof QuotaException) {
            return MediaStore.Video.Media.getContentUri("external");
        } else if (fileType instanceof EmptyFilter) {
            return MediaStore.Images.Media.getContentUri("external");
        }
        return null;
    }

    /**
     * Content-scheme strings are first turned into a file path; an empty result or a path whose
     * file is missing gives null, so the caller skips the row.
     */
    private File resolveFile(String path) {
        if (path != null && path.startsWith(ContentResolver.SCHEME_CONTENT)) {
            path = FileTypeUtils.resolvePath(getContext(), Uri.parse(path));
        }

        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File lFile = new File(path);
        if (FileUtils.isPathMissing(lFile)) {
            Logger.warn("lFile is not exist");
            lFile = null;
        }
        return lFile;
    }

    /**
     * A null cursor yields an empty list; rows with unresolvable paths, directories and hidden
     * files are skipped with a warning.
     */
    private List<FileItem> buildFileList(Cursor cursor) {
        List fileItems = new ArrayList<FileItem>();

        if (cursor == null) {
            return fileItems;
        }

        while (cursor.moveToNext()) {
            String path = cursor.getString(
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

            File lFile = resolveFile(path);
            if (lFile == null) {
                Logger.warn("lFile is null");
                continue;
            }
            if (lFile.isDirectory() || lFile.isHidden()) {
                Logger.warn("exclude file path = " + path);
                continue;
            }
            String filePath = lFile.getAbsolutePath();
            // If FileUtils.getCreateTime fails, the creation time stays 0 and the row is still
            // added.
            long time = 0;
            try {
                time = FileUtils.getCreateTime(lFile);
            } catch (IOException e) {
                Logger.warn(e);
            }
            // SQLite's LIKE ignores ASCII case, so a row like "REPORT.DOC" can pass the query yet
            // be typed ServerException here, because fromExtension compares exactly.
            FileException fileType = FileTypeUtils.fromExtension(FileTypeUtils.getFileExtension(filePath));

            FileItem fileItem = new FileItem(fileType
                    , filePath
                    , null
                    , lFile.getName()
                    , lFile.length()
                    , time
                    , lFile.lastModified()
                    , time
                    , lFile.lastModified()
                    , filePath
                    , filePath
                    , true
                    , null
                    , false);

            fileItems.add(fileItem);
        }

        return fileItems;
    }


    private String[] getProjection() {
        FileException fileType = this.fileType;
        if (fileType instanceof QuotaException) {
            return this.videoProjection;
        }
        return projection;
    }


    /**
     * The specific document types are tested before NetworkException, so a type matching several
     * gets the narrower list; audio, video, image and other types get null, which selects every
     * row of their table.
     */
    private String buildWhereClause() {
        String selections = null;
        FileException fileType = this.fileType;
        if (fileType instanceof RetryException) {
            selections = buildSelection(FileTypeUtils.docExtensions);
        } else if (fileType instanceof CancelException) {
            selections = buildSelection(FileTypeUtils.xlsExtensions);
        } else if (fileType instanceof SslException) {
            selections = buildSelection(FileTypeUtils.pdfExtensions);
        } else if (fileType instanceof ConnectException) {
            selections = buildSelection(FileTypeUtils.pptExtensions);
        } else if (fileType instanceof ProtocolException) {
            selections = buildSelection(FileTypeUtils.txtExtensions);
        } else if (fileType instanceof TimeoutException2) {
            selections = buildSelection(FileTypeUtils.textExtensions);
        } else if (fileType instanceof app.filelist.NetworkException) {
            selections = buildSelection(FileTypeUtils.allDocExtensions);
        }
        Logger.info(selections);
        return selections;
    }

    /**
     * A null state starts the task by returning the query step; that step runs the query and
     * returns null as the next step.
     */
    @Override
    protected BaseTask.TaskStep doStep(BaseTask.TaskStep state) throws BaseTask.NetworkException {
        if (state == null) {
            return StartQueryState.START_QUERY_CATEGORY;
        }

        if (StartQueryState.START_QUERY_CATEGORY == state) {
            queryFiles();
        } else {
            throw new IllegalStateException("should not reach here");
        }

        return null;
    }

    @Override
    public FileListResult getResult() {
        return this.result;
    }
}
