/*
 * Works out where downloaded, previewed and document files are stored, and maps stored files back
 * to paths. Preview files go under the app's external cache, in a folder keyed by the account.
 * Downloads and documents go under a fixed folder in the public Downloads directory. Below API 30
 * these are plain absolute paths; from API 30 a download location is a MediaStore Downloads
 * content Uri string, either found or newly inserted. The FileTask methods turn a fileName, which
 * may be such a Uri or a real path, into a primary-volume path or a display path.
 */
package app.util;

import android.accounts.Account;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import app.cloud.file.CloudFileInfo;
import app.cloud.file.StorageState;
import app.file.StorageVolumes;
import app.filelist.FileTask;

import java.io.File;

public class MiDriveCache {
    /**
     * Returns a File inside the fixed folder and cacheType subfolder of the app's external cache,
     * creating missing directories first. A null cacheType becomes empty, so the file sits
     * directly in the fixed folder. The file itself is not created.
     */
    public static File getCacheFile(Context context, String cacheType, String fileName) {
        if (cacheType == null) cacheType = "";
        String cacheDir = "MiDrive";
        File homeDir = new File(context.getExternalCacheDir(), cacheDir);
        homeDir = new File(homeDir, cacheType);
        if (FileUtils.isPathMissing(homeDir)) {
            homeDir.mkdirs();
        }
        return new File(homeDir, fileName);
    }

    /**
     * The result is either an absolute file path or, for DOWNLOAD and DOCUMENT from API 30, a
     * content Uri string, so callers must handle both forms. Only PREVIEW uses the account, and
     * any other type throws IllegalStateException.
     */
    public static String getCachePath(Context context, Account account, CloudFileInfo.FileType type, String cacheType, String filename) {
        String filePath;
        if (type == CloudFileInfo.FileType.DOWNLOAD) {
            filePath = MiDriveCache.getDownloadPath(context, cacheType, filename);
        } else if (type == CloudFileInfo.FileType.PREVIEW) {
            filePath = MiDriveCache.getAccountCachePath(context, account, cacheType, filename);
        } else if (type == CloudFileInfo.FileType.DOCUMENT) {
            filePath = MiDriveCache.getDownloadPath(context, cacheType, filename);
        } else {
            throw new IllegalStateException("Should not run to here CacheFileType:" + type);
        }
        return filePath;
    }

    private static String getDownloadPath(Context context, String cacheType, String name) {
        if (cacheType == null) cacheType = "";
        String cacheDir = "MiDrive";
        if (Build.VERSION.SDK_INT < 30) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .toString();
            File homeDir = new File(path, cacheDir);
            homeDir = new File(homeDir, cacheType);
            if (FileUtils.isPathMissing(homeDir)) {
                homeDir.mkdirs();
            }
            return new File(homeDir, name).getAbsolutePath();
        }
        // Ends in one separator, as MediaStore keeps RELATIVE_PATH ("/" as cacheType gives
        // "Download/MiDrive/").
        String relativePath = new File(new File(new File(Environment.DIRECTORY_DOWNLOADS, "MiDrive"), cacheType)
                .getPath()).getPath() + File.separator;
        // The folder and the name are matched whole, not as substrings. The first matching row's
        // Uri is reused; otherwise a new Downloads row is inserted.
        Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                null, "relative_path like ? and _display_name like ?",
                new String[]{relativePath, name}, null);
        // A null cursor and a cursor with no matching row both lead to an insert that sets only
        // the display name and relative path.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) cursor.close();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Downloads.DISPLAY_NAME, name);
            values.put(MediaStore.Downloads.RELATIVE_PATH, relativePath);
            return context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values).toString();
        } else {
            // An existing entry is returned as the Downloads collection Uri with its row id
            // appended, not as a file path.
            long itemId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
            cursor.close();
            return ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, itemId).toString();
        }
    }

    /**
     * Unlike getDownloadPath, this uses the public Downloads folder on every API level. It returns
     * the fixed folder itself, without any cacheType subfolder.
     */
    public static File getDownloadDir(Context context) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .toString() + "/MiDrive";
        File f = new File(path);
        if (FileUtils.isPathMissing(f)) {
            f.mkdirs();
        }
        return f;
    }

    private static String getAccountCachePath(Context context, Account account, String cacheType, String name) {
        if (cacheType == null) cacheType = "";
        // Each account gets its own folder, named by the digest DigestUtils.md5ForCloudBackup
        // computes from the account name, so preview files of different accounts stay apart.
        String accountHome = DigestUtils.md5ForCloudBackup(account.name, true);
        File homeDir = new File(context.getExternalCacheDir(), accountHome);
        homeDir = new File(homeDir, cacheType);
        if (FileUtils.isPathMissing(homeDir)) {
            homeDir.mkdirs();
        }
        return new File(homeDir, name).getAbsolutePath();
    }

    private static String stripRootPrefix(Context context, String fullPath) {
        StorageState primaryState = StorageVolumes.getInstance(context).getPrimaryVolume();
        // Only a path starting with the primary volume's path is changed. For example, with volume
        // path /storage/emulated/0, the path /storage/emulated/0/Download/a.txt becomes
        // /Download/a.txt.
        if (fullPath.startsWith(primaryState.getPath())) {
            fullPath = fullPath.replace(primaryState.getPath(), "");
        }
        return fullPath;
    }

    /**
     * Returns the file's path relative to the primary volume, or null when it can't be found.
     * Below API 30 the Uri is resolved to a real path and the volume prefix is stripped. From API
     * 30 the row's RELATIVE_PATH is read and fileTask.localPath is appended, so Download/docs/
     * plus a.pdf gives Download/docs/a.pdf.
     */
    private static String getRelativeFilePath(Context context, FileTask fileTask) {
        String result;
        if (Build.VERSION.SDK_INT < 30) {
            result = UriPathResolver.getPath(context, Uri.parse(fileTask.fileName));
            if (!TextUtils.isEmpty(result)) {
                result = stripRootPrefix(context, result);
            } else {
                result = null;
            }
        } else {
            String relativePath = MediaStore.MediaColumns.RELATIVE_PATH;
            final String[] projection = {relativePath};
            Cursor cursor = context.getContentResolver().query(Uri.parse(fileTask.fileName), projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) cursor.close();
                result = null;
            } else {
                String folder = cursor.getString(cursor.getColumnIndexOrThrow(relativePath));
                cursor.close();
                result = folder + fileTask.localPath;
            }
        }
        return result;
    }

    /**
     * Only a fileName starting with "content" is turned into a primary-volume path: relative
     * Download/docs/a.pdf under /storage/emulated/0 gives /storage/emulated/0/Download/docs/a.pdf.
     * Any other fileName is returned as is, and an unresolvable Uri gives null.
     */
    public static String getCachedFilePath(Context context, FileTask fileTask) {
        StorageState primaryState = StorageVolumes.getInstance(context).getPrimaryVolume();
        boolean isAppCachePath = fileTask.fileName.startsWith("content");
        String fileName;
        if (isAppCachePath) {
            String relative = getRelativeFilePath(context, fileTask);
            fileName = relative == null ? null : new File(primaryState.getPath(), relative).getPath();
        } else {
            fileName = fileTask.fileName;
        }
        return fileName;
    }

    /**
     * Builds a display path that uses the primary volume's description in place of its path. A
     * content Uri's relative path is joined to the description, and a path on the primary volume
     * has the volume path replaced by the description. Any other fileName is returned unchanged,
     * and an unresolvable Uri gives null.
     */
    public static String getLocalPath(Context context, FileTask fileTask) {
        StorageState primaryState = StorageVolumes.getInstance(context).getPrimaryVolume();
        boolean isAppCachePath = fileTask.fileName.startsWith("content");
        boolean isRealPath = fileTask.fileName.startsWith(primaryState.getPath());
        String relative = isAppCachePath ? getRelativeFilePath(context, fileTask) : null;
        String realPath = (isAppCachePath)
                ? (relative == null ? null : new File(primaryState.getDescription(), relative).getPath())
                : (isRealPath)
                ? fileTask.fileName.replace(primaryState.getPath(), primaryState.getDescription())
                : fileTask.fileName;
        return realPath;
    }

    /**
     * Returns the part of a Uri's location below the fixed folder in Downloads, or null if the Uri
     * can't be resolved.
     */
    public static String getRelativePath(Context context, Uri uri) {
        String relativePath;
        if (Build.VERSION.SDK_INT < 30) {
            String realPath = UriPathResolver.getPath(context, uri);
            if (!TextUtils.isEmpty(realPath)) {
                String segment = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                        + File.separator + "MiDrive";
                // For example, the public Downloads path plus /folder/docs/a.pdf becomes
                // /docs/a.pdf, while a path outside that folder is returned whole.
                relativePath = realPath.replace(segment, "");
            } else {
                relativePath = null;
            }

        } else {
            final String[] projection = {MediaStore.MediaColumns.RELATIVE_PATH};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String column = MediaStore.MediaColumns.RELATIVE_PATH;
                String relativePathName = cursor.getString(cursor.getColumnIndexOrThrow(column));
                cursor.close();
                // From API 30 RELATIVE_PATH holds no file name, so Download/folder/docs/ becomes
                // /docs/.
                relativePath = relativePathName.replace(Environment.DIRECTORY_DOWNLOADS + File.separator + "MiDrive", "");
            } else {
                if (cursor != null) cursor.close();
                relativePath = null;
            }

        }
        return relativePath;
    }
}
