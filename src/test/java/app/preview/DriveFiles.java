/*
 * Helpers that put files and thumbnails on the server through the app's upload endpoints and open
 * screens for the preview tests. upload and uploadThumbnail each follow three steps: a create
 * request, one block posted to the address the create reply names, and a commit request. request
 * posts the signed form and unwraps the reply's data, throwing on a non-zero code. The class also
 * registers a viewer app with the package manager and builds one-colour PNGs.
 */
package app.preview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.miui.newmidrive.ui.ImagePreviewActivity;
import com.miui.newmidrive.ui.MiDriveFamilyActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import app.retry.NetworkChecker;
import app.retry.RetryingRequester;
import app.thumbnailupload.ApiUrls;
import app.thumbnailupload.RetryableRequest;
import app.util.BackendParams;
import testsupport.DriveHost;
import testsupport.Screens;

/**
 * Puts files on the stand-in server through the app's own upload endpoints: create (signed), the
 * block upload, commit (signed).
 */
public final class DriveFiles {

    /**
     * Only static helpers, so there are no instances.
     */
    private DriveFiles() {
    }

    /** Uploads body as name into parentId; returns the new file's id. */
    public static String upload(NetworkChecker checker, String parentId, String name, byte[] body) throws Exception {
        // The create request describes the file by name, parent, byte size and lowercase hex SHA-1
        // of the body.
        JSONObject data = new JSONObject().put("fileName", name).put("parentId", parentId)
                .put("size", body.length).put("sha1", sha1(body));
        Map<String, String> params = new HashMap<>();
        params.put("data", data.toString());
        JSONObject created = request(checker, ApiUrls.createFileUrl, params);
        // If the create reply marks the content as already present, its id is returned and no
        // block is sent.
        if (created.optBoolean("exists")) {
            return created.getString("id");
        }
        String commitMeta = sendBlock(created.getJSONObject("kss"), body);
        // The same map is reused, so the commit resends data along with the upload id and the
        // block's commit meta.
        params.put("uploadId", created.getString("uploadId"));
        params.put("commit_metas", new JSONArray().put(commitMeta).toString());
        return request(checker, ApiUrls.commitFileUrl, params).getString("id");
    }

    /** Uploads a large (1080) thumbnail for the file, as the app does for a video it uploads. */
    static void uploadThumbnail(NetworkChecker checker, String fileId, byte[] picture) throws Exception {
        // The meta gives the thumbnail's hash, size and a resolution of 1080.
        JSONObject meta = new JSONObject().put("sha1", sha1(picture)).put("size", picture.length).put("resolution", 1080);
        Map<String, String> params = new HashMap<>();
        params.put("thumbnailInfos", new JSONArray().put(new JSONObject().put("requestThumbMeta", meta)).toString());
        JSONObject created = request(checker, String.format(ApiUrls.createThumbnailUrlFormat, fileId), params);
        sendBlock(created.getJSONObject("kss"), picture);
        // The map is cleared so that the commit sends only commitMetas, not the create step's
        // thumbnail infos.
        params.clear();
        params.put("commitMetas", new JSONArray().put(new JSONObject().put("uploadId", created.getString("uploadId"))).toString());
        request(checker, String.format(ApiUrls.commitThumbnailUrlFormat, fileId), params);
    }

    /** Sends body as the one block of an upload; returns its commit meta. */
    private static String sendBlock(JSONObject kss, byte[] body) throws Exception {
        // Only the first block meta and the first node address are used, so the whole body goes as
        // a single block.
        String blockMeta = kss.getJSONArray("block_metas").getJSONObject(0).getString("block_meta");
        URL url = new URL(kss.getJSONArray("node_urls").getString(0) + "?block_meta="
                + URLEncoder.encode(blockMeta, "UTF-8"));
        // The block is written as the raw POST body, and the node's reply is JSON whose
        // commit_meta is passed on to the commit step.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(),
                StandardCharsets.UTF_8)).getString("commit_meta");
    }

    /**
     * Each of the 20 digest bytes becomes two lowercase hex digits, giving 40 characters. A byte
     * of -1 formats as "ff" and a byte of 10 as "0a".
     */
    private static String sha1(byte[] body) throws Exception {
        StringBuilder sha1 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
            sha1.append(String.format("%02x", b));
        }
        return sha1.toString();
    }

    /**
     * Posts through the retrying requester and takes the processed response. A non-zero code
     * throws with the whole reply, and otherwise the data object is returned.
     */
    private static JSONObject request(NetworkChecker checker, String url, Map<String, String> params) throws Exception {
        RetryableRequest request = new RetryableRequest("upload", url, params);
        RetryingRequester.post(checker, request, BackendParams.createBackendParams(false));
        JSONObject reply = request.getProcessedResponse();
        if (reply.getInt("code") != 0) {
            throw new IllegalStateException(reply.toString());
        }
        return reply.getJSONObject("data");
    }

    /** Installs another app whose activity views files of the given type, as a viewer on the device would be. */
    static void installViewer(Application app, ComponentName viewer, String type) throws Exception {
        // The activity is registered first, and then an ACTION_VIEW filter for the type. The
        // DEFAULT category is needed for an implicit start to resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType(type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Opens the main screen and, with a tap on the named picture in the file tab, its image preview. */
    static ImagePreviewActivity openFromFileTab(Application app, String name) throws Exception {
        // Clicks the named file on the main screen and builds the image preview from the recorded
        // intent. It settles before returning so that the preview's loads have run.
        MiDriveFamilyActivity main = DriveHost.openMainScreen(app);
        assertTrue(Screens.click(main, name));
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        DriveHost.settle();
        return preview;
    }

    /** A PNG of one solid colour. */
    public static byte[] png(int color, int width, int height) {
        // An ARGB_8888 bitmap of the given size filled with one colour. PNG is lossless, so the
        // quality value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Two fixed colours for test pictures: RED is public, and BLUE is visible only within this
     * package.
     */
    public static final int RED = Color.rgb(200, 40, 40);
    static final int BLUE = Color.rgb(40, 80, 200);
}
