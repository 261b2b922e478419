package chunk;

import org.json.JSONObject;

/**
 * The data of a files/create answer that asks for the content: its "kss" object and the upload
 * id the commit names.
 */
public class UploadResponse {
    private final JSONObject body;
    private final String uploadData;

    public UploadResponse(JSONObject body, String uploadData) {
        this.body = body;
        this.uploadData = uploadData;
    }

    public JSONObject getBody() {
        return body;
    }

    public String getUploadData() {
        return uploadData;
    }
}
