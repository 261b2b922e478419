/*
 * Turns a content, document or file Uri into the path of a local file the app can read. getPath
 * picks a candidate path based on the document provider authority or the Uri scheme, mostly from a
 * provider's _data column. It then passes the path to resolveValidPath, which keeps it only when
 * it is readable and the API is below 30. Otherwise the Uri's content is copied into the current
 * account's preview cache under the "send" folder with a sanitized, unique name, and that copy's
 * path is returned. A null result means neither a path nor a copy could be produced.
 */
package app.util;

import appconfig.AppConfig;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import app.cloud.file.CloudFileInfo;
import app.file.FileTypeUtils;
import app.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriPathResolver {

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @param contains      (Optional) Text the returned value has to contain.
     * @return The value of the _data column, which is typically a file path.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs, String contains) {

        // Returns the first row's _data value that contains the given text, or the first row when
        // no text is given. No row, no match or any exception gives null, and the cursor is closed
        // on every path.
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null) {
                String val;
                while (cursor.moveToNext()) {
                    val = cursor.getString(cursor.getColumnIndexOrThrow(column));
                    if (TextUtils.isEmpty(contains) || val.contains(contains)) {
                        return val;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Failed to get data column. from uri " + uri + ", e = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param c   The context.
     * @param uri The Uri to get size of.
     * @return file size.
     */
    public static long getFileSize(Context c, Uri uri) {
        // The result is the stat size of the opened descriptor. A null descriptor, a missing file
        // or an I/O error gives 0.
        try (ParcelFileDescriptor parcelFileDescriptor = c.getContentResolver().openFileDescriptor(uri, "r")) {
            if (parcelFileDescriptor != null) {
                Logger.info("fileSize: " + parcelFileDescriptor.getStatSize());
                return parcelFileDescriptor.getStatSize();
            }
        } catch (FileNotFoundException e) {
            Logger.error("File not found. " + e);
        } catch (IOException e) {
            Logger.error("IOException. " + e);
        }
        return 0;
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public static String getPath(final Context context, final Uri uri) {

        String result;
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {

            // ExternalStorageProvider
            if (isExternalStorageUri(uri)) {
                // Document id primary:Download/a.pdf becomes the external storage directory plus
                // /Download/a.pdf. An id for any other volume skips this branch and ends in the
                // copy at the end of the method.
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return resolveValidPath(context, uri, Environment.getExternalStorageDirectory() + "/" + split[1]);
                }
            }

            // DownloadsProvider
            else if (isDownloadsUri(uri)) {
                Uri contentUri;
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    contentUri = uri;
                    Logger.info("doc id format failed, use uri " + uri, e);
                }
                result = queryDataColumn(context, contentUri, null, null, null);
                return resolveValidPath(context, uri, result);
            }

            // MediaProvider
            else if (isMediaDocumentUri(uri)) {
                Uri contentUri;
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                // For example, image:42 queries the external images table for _id 42.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    contentUri = null;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                result = queryDataColumn(context, contentUri, selection, selectionArgs, null);
                return resolveValidPath(context, uri, result);
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {

            // Return the remote address
            if (isGooglePhotosUri(uri)) {
                // For this authority the last path segment is taken as the candidate path.
                return resolveValidPath(context, uri, uri.getLastPathSegment());
            } else if (isGooglePhotosMediaKeyUri(uri)) {
                // These providers are copied to the cache directly, with no attempt to find a
                // path.
                return copyUriToCache(context, uri);
            } else if (isContactsFileUri(uri)) {
                return copyUriToCache(context, uri);
            } else {
                result = queryDataColumn(context, uri, null, null, null);
                // Fall back to a media store lookup by file title.
                if (result == null) {
                    result = queryMediaByTitle(context, uri);
                }
                return resolveValidPath(context, uri, result);
            }
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            // A file Uri uses its own path, still subject to the readable and API checks.
            return resolveValidPath(context, uri, uri.getPath());
        }

        // Other document authorities, non-primary external storage ids and other schemes all end
        // here.
        return copyUriToCache(context, uri);
    }

    /**
     * Copies the Uri's content into a new file and returns its path, or null. The display name
     * comes from a query of the Uri, is sanitized, and is placed in the account's "send" preview
     * folder, where uniqueFileName avoids overwriting an existing file. A null or empty cursor
     * copies nothing. On any failure, including when closing the output fails, the partly written
     * file is deleted and null is returned.
     */
    private static String copyUriToCache(Context context, Uri uri) {
        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        String destPath = null;
        Cursor cursor = null;
        try {
            final String column = "_display_name";
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                String name = sanitizeFileName(cursor.getString(cursor.getColumnIndexOrThrow(column)));
                inputStream = context.getContentResolver().openInputStream(uri);
                // PREVIEW always maps to a plain file path, which FileOutputStream needs.
                destPath = MiDriveCache.getCachePath(context, AppConfig.getInstance().getAccount(), CloudFileInfo.FileType.PREVIEW, "send", name);
                destPath = uniqueFileName(destPath);
                outputStream = new BufferedOutputStream(new FileOutputStream(destPath));
                byte[] buf = new byte[16384];
                int len;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((len = (inputStream.read(buf))) > 0) {
                    outputStream.write(buf, 0, len);
                }
            }
        } catch (Exception e) {
            Logger.error("getPathFromInputStreamUri error:", e);
            if (outputStream != null) {
                new File(destPath).delete();
            }
            destPath = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Logger.error(e);
                    if (destPath != null) {
                        new File(destPath).delete();
                        destPath = null;
                    }
                }
            }
        }
        return destPath;
    }

    /**
     * @return The given path when it is readable and the sdk is below 30, otherwise the path of a
     * copy of the uri's content in the cache.
     */
    private static String resolveValidPath(Context context, Uri uri, String relativePath) {
        // From API 30 a found path is never returned; the content is always copied.
        if (Build.VERSION.SDK_INT >= 30 || (!FileUtils.isReadableFile(relativePath))) {
            return copyUriToCache(context, uri);
        }
        return relativePath;
    }

    /**
     * Queries the external files table by the title FileTypeUtils.removeExtension derives from the
     * Uri's file name. It keeps only a row whose _data contains the full file name, so a file with
     * the same title but another extension is skipped.
     */
    private static String queryMediaByTitle(Context context, Uri uri) {
        String fileName = FileTypeUtils.getUriFileName(uri);
        String title = FileTypeUtils.removeExtension(fileName);
        return queryDataColumn(context, Uri.parse("content://media/external/file"), "title=?",
                new String[]{title}, fileName);
    }

    /**
     * Appends _1, _2 and so on before the last dot until no file with that name exists, always
     * starting from the original name so suffixes don't stack. For example, a.txt becomes a_1.txt,
     * then a_2.txt, and a name without a dot becomes name_1.
     */
    private static String uniqueFileName(String destPath) {
        String result = destPath;
        int index = 0;
        while (new File(result).exists()) {
            index++;
            String name = destPath.substring(destPath.lastIndexOf("/") + 1);
            int dot = name.lastIndexOf(".");
            String newName;
            if (dot >= 0) {
                newName = name.substring(0, dot) + "_" + index + name.substring(dot);
            } else {
                newName = name + "_" + index;
            }
            result = destPath.substring(0, destPath.lastIndexOf(name)) + newName;
        }
        return result;
    }

    /**
     * @param uri The Uri to check.
     */
    private static boolean isContactsFileUri(Uri uri) {
        return "com.android.contacts.files".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     */
    private static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     */
    private static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     */
    private static boolean isMediaDocumentUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     */
    private static boolean isGooglePhotosMediaKeyUri(Uri uri) {
        // Both this authority and the text mediakey somewhere in the Uri are needed.
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority()) &&
                uri.toString().contains("mediakey");
    }

    /**
     * @param uri The Uri to check.
     */
    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Keeps only the part after the last slash and replaces each ".." with "_", so a..b.txt
     * becomes a_b.txt.
     */
    private static String sanitizeFileName(String fileName) {
        String[] illegalCharacters = {"..", "/"};
        String[] split = fileName.split("/");
        String name = split[split.length - 1];
        for (String illegalCharacter : illegalCharacters) {
            name = name.replace(illegalCharacter, "_");
        }
        return name;
    }
}
