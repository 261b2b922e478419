package app.category;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.error.ErrorResult;
import app.retry.NetworkChecker;
import app.retry.RetryingRequester;
import app.thumbnailupload.ApiUrls;
import app.thumbnailupload.RetryableRequest;
import app.util.BackendParams;

/**
 * Puts a file on the stand-in drive server as the upload does it: files/create with its one block,
 * the block to the node URL of the answer, then files/commit. The body is the file's name.
 */
final class CloudFiles {

    private CloudFiles() {
    }

    static String put(NetworkChecker checker, String parentId, String name) throws Exception {
        byte[] body = name.getBytes(StandardCharsets.UTF_8);
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
            sha1.append(String.format("%02x", b));
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", new JSONObject().put("parentId", parentId).put("fileName", name)
                .put("size", body.length).put("sha1", sha1).toString());
        params.put("kss", new JSONObject().put("block_infos",
                new JSONArray().put(new JSONObject().put("sha1", sha1).put("size", body.length))).toString());
        JSONObject created = post(checker, ApiUrls.createFileUrl, params);
        if (created.getBoolean("exists")) {
            return created.getString("id");
        }
        JSONObject kss = created.getJSONObject("kss");
        String blockMeta = kss.getJSONArray("block_metas").getJSONObject(0).getString("block_meta");
        URL url = new URL(kss.getJSONArray("node_urls").getString(0) + "?block_meta="
                + URLEncoder.encode(blockMeta, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        String commitMeta = new JSONObject(new String(connection.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getString("commit_meta");
        params.clear();
        params.put("uploadId", created.getString("uploadId"));
        params.put("commit_metas", new JSONArray().put(commitMeta).toString());
        return post(checker, ApiUrls.commitFileUrl, params).getString("id");
    }

    private static JSONObject post(NetworkChecker checker, String url, Map<String, String> params) throws Exception {
        RetryableRequest request = new RetryableRequest("put", url, params);
        RetryingRequester.post(checker, request, BackendParams.createBackendParams(false));
        JSONObject response = request.getProcessedResponse();
        if (response.getInt("code") != 0) {
            throw new IllegalStateException(response.toString());
        }
        return response.getJSONObject("data");
    }
}
