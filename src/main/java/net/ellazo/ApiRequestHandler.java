/*
 * Contract for a JSON API call: headers per request id, parameters and an endpoint, a hook to
 * transform the response, and a handler that may throw API, cloud or timeout errors.
 */
package net.ellazo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.error.ApiException;
import app.util.error.CloudException;
import app.util.error.CloudTimeoutException;

public interface ApiRequestHandler extends RequestBase {
    Map<String, String> getHeaders(int id);

    Map<String, String> getParams();

    String getEndpoint();

    JSONObject processJson(JSONObject response) throws JSONException;

    void handleResponse(int id, JSONObject data) throws ApiException, CloudException, CloudTimeoutException;
}
