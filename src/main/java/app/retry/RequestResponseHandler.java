/*
 * Callback pair for a retried request: it builds each attempt's request, then consumes the parsed
 * response.
 */
package app.retry;

import app.request.JsonParseException;
import app.request.ServerErrorException;

public interface RequestResponseHandler<Request, Response> {
    Request buildRequest(int attempts);

    void handleResponse(int attempts, Response response) throws JsonParseException, ServerErrorException;
}
