/*
 * Assembles the JSON body for an upload request from a FileUploadInfo: local file metadata, name,
 * parent, channel, optional record ID and MIME type, plus exif data for images and videos. Exif
 * generation never aborts the request: a null result or, for videos, an IOException is logged, and
 * exifInfo is simply left out. Only JSONException propagates to the caller.
 */
package app.util;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.file.FileUploadInfo;
import app.cloud.file.LocalFileInfo;
import app.glide2.ThumbnailGenerator;
import app.log.Logger;

public class UploadJsonBuilder {

    public static JSONObject buildUploadJson(Context context, FileUploadInfo uploadFileInfo) throws JSONException {
        JSONObject req = new JSONObject();
        // Size comes from the upload info, while sha1 and the local times come from its
        // LocalFileInfo, so getFileItemInfo must return non-null.
        putFileMeta(req, uploadFileInfo);
        req.put("fileName", uploadFileInfo.fileName);
        req.put("parentId", uploadFileInfo.parentId);
        req.put("channel", uploadFileInfo.channel);
        // A null recordId is left out entirely instead of being sent as a JSON null.
        if (uploadFileInfo.recordId != null) {
            req.put("recordId", uploadFileInfo.recordId);
        }
        // The mimeType field and both prefix checks read getLocalId(), which must be non-null;
        // e.g. "image/jpeg" attaches image size data, "video/mp4" attaches video exif, and
        // anything else gets neither.
        req.put("mimeType", uploadFileInfo.getLocalId());
        if (uploadFileInfo.getLocalId().startsWith("image/")) {
            JSONObject fileExif = ThumbnailGenerator.readImageSize(uploadFileInfo.filePath);
            putExifInfo(req, fileExif, uploadFileInfo);
        }
        if (uploadFileInfo.getLocalId().startsWith("video/")) {
            try {
                JSONObject fileExif = ThumbnailGenerator.getVideoExif(context, uploadFileInfo.filePath);
                putExifInfo(req, fileExif, uploadFileInfo);
            } catch (IOException e) {
                Logger.warn("CloudCenterProtocolDataUtils",
                        "generate upload exif failed, skip exifInfo. filePath = " + uploadFileInfo.filePath, e);
            }
        }
        return req;
    }

    private static void putFileMeta(JSONObject jsonObject, FileUploadInfo uploadFileInfo) throws JSONException {
        LocalFileInfo localFileinfo = uploadFileInfo.getFileItemInfo();
        jsonObject.put("size", uploadFileInfo.size);
        jsonObject.put("sha1", localFileinfo.sha1);
        jsonObject.put("localModifyTime", localFileinfo.modifyTime);
        jsonObject.put("localCreateTime", localFileinfo.createTime);
    }

    private static void putExifInfo(JSONObject req, JSONObject fileExif, FileUploadInfo uploadFileInfo) throws JSONException {
        if (fileExif == null) {
            Logger.warn("CloudCenterProtocolDataUtils", "generate upload exif failed, skip exifInfo. filePath = " + uploadFileInfo.filePath);
        } else {
            req.put("exifInfo", fileExif);
        }
    }
}
