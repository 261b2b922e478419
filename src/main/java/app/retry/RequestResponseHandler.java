package app.retry;

import exceptions.JsonParseException;
import exceptions.ServerErrorException;

public interface RequestResponseHandler<Request, Response> {
    /**
     * attempts is the number of retries left after this one: 2, 1, 0.
     */
    Request buildRequest(int attempts);

    void handleResponse(int attempts, Response response) throws JsonParseException, ServerErrorException;
}
