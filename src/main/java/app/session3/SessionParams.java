/*
 * Base type for session parameters: subclasses start their session on a Context and serialize
 * themselves to JSON, and a SessionStoreListener can be stored.
 */
package app.session3;

import android.content.Context;

import org.json.JSONObject;

public abstract class SessionParams {

    private SessionStoreListener listener;

    public void setListener(SessionStoreListener listener) {
        this.listener = listener;
    }

    public abstract void startSession(Context context);

    public abstract JSONObject toJson();

}
