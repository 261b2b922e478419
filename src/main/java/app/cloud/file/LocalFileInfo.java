/*
 * Reads the MD5 and SHA-1 digests and the creation and modification times of a local file, given
 * either as a content URI or as a plain path. It stores them under the local-time JSON keys that
 * CloudFileMeta's parser also reads. read computes every value from the file, while fromJson
 * rebuilds the same values from stored JSON without touching the file.
 */
package app.cloud.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.Logger;
import app.util.DigestUtils;
import app.util.FileUtils;

public class LocalFileInfo {

    public final String md5;

    public final String sha1;

    public final long modifyTime;

    public final long createTime;

    public LocalFileInfo(String md5, String sha1, long modifyTime, long createTime) {
        this.md5 = md5;
        this.sha1 = sha1;
        this.modifyTime = modifyTime;
        this.createTime = createTime;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("md5", md5);
        jo.put("sha1", sha1);
        jo.put("localModifyTime", modifyTime);
        jo.put("localCreateTime", createTime);

        return jo;
    }

    public static class LocalFileInfoReader {


        public static LocalFileInfo read(Context context, String path) throws IOException {
            String md5 = null;
            String sha1 = null;
            // Both times start as the current time and keep that value for a content URI whose row
            // or columns cannot be read.
            long modifyTime = System.currentTimeMillis();
            long createTime = modifyTime;
            // Any path starting with content goes through the ContentResolver; everything else is
            // treated as a file system path.
            if (path.startsWith("content")) {
                Cursor cursor = context.getContentResolver().query(Uri.parse(path), null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    try {
                        int dateTakenColumnIndex = cursor.getColumnIndexOrThrow("date_added");
                        int dateLastModColumnIndex = cursor.getColumnIndexOrThrow("date_modified");

                        // The provider columns hold seconds, so they are converted to
                        // milliseconds; for example, 5 becomes 5000.
                        createTime = TimeUnit.SECONDS.toMillis(cursor.getLong(dateTakenColumnIndex));
                        modifyTime = TimeUnit.SECONDS.toMillis(cursor.getLong(dateLastModColumnIndex));
                    } catch (IllegalArgumentException e) {
                        Logger.logException(e);
                    }

                    cursor.close();
                } else if (cursor != null) {
                    cursor.close();
                }
                sha1 = DigestUtils.sha1Stream(context.getContentResolver().openInputStream(Uri.parse(path)));
                md5 = DigestUtils.md5Stream(context.getContentResolver().openInputStream(Uri.parse(path)));
            } else {
                File file = new File(path);

                // A missing path or a directory fails with IOException before any hashing starts.
                if (FileUtils.isPathMissing(file) || !file.isFile()) {
                    throw new IOException(path + " file info error.");
                }

                md5 = DigestUtils.md5File(file);
                sha1 = DigestUtils.sha1File(file);

                modifyTime = file.lastModified();
                createTime = FileUtils.getCreateTime(file);
            }

            return new LocalFileInfo(md5, sha1, modifyTime, createTime);
        }

        /**
         * All four keys are required; a missing one throws JSONException.
         */
        public static LocalFileInfo fromJson(JSONObject jo) throws JSONException {
            String md5 = jo.getString("md5");
            String sha1 = jo.getString("sha1");
            long lastModifyTime = jo.getLong("localModifyTime");
            long createTime = jo.getLong("localCreateTime");

            return new LocalFileInfo(md5, sha1, lastModifyTime, createTime);
        }



    }


}
