/*
 * DataProvider for thumbnail uploads that builds two request bodies as string maps carrying JSON
 * arrays. fetchData hashes the local file named by the parameter into a meta object with
 * resolution, sha1, md5 and size. It wraps that meta, with optional encryptInfo, as a one-element
 * thumbnailInfos array on top of thumbnailBaseParams. createPayload wraps the commit object parsed
 * from the upload info, the upload id and optional encryptInfo as a one-element commitMetas array
 * on top of thumbnailExtras. setResolution has to be called before fetchData, otherwise the meta
 * records 0.
 */
package upload.request;

import app.util.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.transfer2.RequestUploadParameter;

import app.transfer2.UploadInfo;

import cloud.selvarel.CryptoException;

import net.ellazo.DataProvider;

public abstract class ThumbnailUploadParams implements DataProvider {
    /**
     * Written only by setResolution and copied into each meta built afterwards. It defaults to 0.
     */
    private int resolution;

    public abstract Map<String, String> thumbnailBaseParams(int index);

    public abstract Map<String, String> thumbnailExtras(int index);

    public abstract File smallThumbnailFile(String path) throws IOException;

    public abstract File largeThumbnailFile(String path) throws IOException;

    @Override
    public ThumbnailUploadParams getThumbnailParams() {
        return null;
    }

    @Override
    public Map<String, String> getCookies() {
        return null;
    }

    @Override
    public Map<String, String> getFormFields() {
        return null;
    }

    @Override
    public Map<String, String> fetchData(int index, RequestUploadParameter parameter) throws IOException, JSONException, CryptoException {
        JSONObject requestMeta = buildThumbnailMeta(parameter.getFileName());
        JSONArray thumbnailMetas = new JSONArray();
        JSONObject thumbnailMeta = new JSONObject();
        thumbnailMeta.put("requestThumbMeta", requestMeta);
        String encryptInfo = parameter.getEncryptInfo();
        if (encryptInfo != null) {
            // encryptInfo arrives as JSON text and is parsed back into an object so it nests
            // rather than being quoted. Malformed text throws JSONException.
            thumbnailMeta.put("encryptInfo", new JSONObject(encryptInfo));
        }
        thumbnailMetas.put(thumbnailMeta);
        Map<String, String> maps = thumbnailBaseParams(index);
        if (maps == null) {
            maps = new HashMap<>();
        }
        // The array is serialized because the map holds only strings. This put overwrites any
        // thumbnailInfos key from thumbnailBaseParams.
        maps.put("thumbnailInfos", thumbnailMetas.toString());
        return maps;
    }

    @Override
    public Map<String, String> createPayload(int index, UploadInfo info) throws JSONException {
        Map<String, String> maps = thumbnailExtras(index);
        if (maps == null) {
            maps = new HashMap<>();
        }
        JSONArray commitMetas = new JSONArray();
        JSONObject commitInfo = new JSONObject();
        // The value from getMimeType must be JSON object text. It is parsed and nested as
        // kssCommit, and anything else throws JSONException.
        JSONObject kssCommit = new JSONObject(info.getMimeType());
        commitInfo.put("kssCommit", kssCommit);
        commitInfo.put("uploadId", info.getUploadId());
        String encryptInfo = info.getEncryptInfoJson();
        if (encryptInfo != null) {
            commitInfo.put("encryptInfo", new JSONObject(encryptInfo));
        }
        commitMetas.put(commitInfo);
        // Like fetchData, this overwrites a commitMetas key coming from thumbnailExtras.
        maps.put("commitMetas", commitMetas.toString());
        return maps;
    }

    /**
     * Reads the file once in 16 KB chunks that feed both digests, so md5 and sha1 cover the same
     * bytes. A missing file throws an IOException with no message.
     */
    private JSONObject buildThumbnailMeta(String path) throws IOException, JSONException, CryptoException {
        JSONObject thumbMetaJson = new JSONObject();
        File file = new File(path);
        InputStream is = null;
        byte[] buffer = new byte[16 * 1024];// 16k
        if (file.exists()) {
            try {
                is = new FileInputStream(file);
                MessageDigest md5 = MessageDigest.getInstance("md5");
                MessageDigest sha1 = MessageDigest.getInstance("sha1");
                int len;
                // read returns -1 at end of stream. A zero-length read just runs the loop again.
                while ((len = is.read(buffer)) >= 0) {
                    md5.update(buffer, 0, len);
                    sha1.update(buffer, 0, len);
                }
                thumbMetaJson.put("resolution", resolution);
                String sha1Hex = DigestUtils.toHexString(sha1.digest());
                thumbMetaJson.put("sha1", sha1Hex);
                String md5Hex = DigestUtils.toHexString(md5.digest());
                thumbMetaJson.put("md5", md5Hex);
                // size comes from file.length(), not from the number of bytes read.
                thumbMetaJson.put("size", file.length());
            } catch (NoSuchAlgorithmException e) {
                // Converts the checked lookup failure into the CryptoException that fetchData
                // declares.
                throw new CryptoException("NoSuchAlgorithmException happened when get ThumbnailMetaInfo", e);
            } finally {
                // Runs on every path, so the stream is closed even when hashing or JSON building
                // fails.
                if (is != null) {
                    is.close();
                }
            }
            return thumbMetaJson;
        } else {
            throw new IOException();
        }
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }
}
