/*
 * Pairs a transfer Session with JSON text that is set later. toJson parses that text into a new
 * JSONObject on each call and throws JSONException on malformed input.
 */
package app.transfer2;

import org.json.JSONException;
import org.json.JSONObject;

import app.transfer.Session;

public class ParamsHolder {
    private Session session;
    private String jsonString = null;
    private String name = null;

    public Session getSession() {
        return session;
    }

    public String getName() {
        return jsonString;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(jsonString);
    }
}
