/*
 * Carries a kss string and an encryption JSON text. toJson parses the stored text anew on each
 * call and raises JSONException if the text is malformed.
 */
package app.transfer2;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptParams {
    private String kssString;
    private String encryptJson;

    public String getKssString() {
        return kssString;
    }

    public void setEncryptJson(String encryptJson) {
        this.encryptJson = encryptJson;
    }

    public void setKssString(String kssString) {
        this.kssString = kssString;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(encryptJson);
    }
}
