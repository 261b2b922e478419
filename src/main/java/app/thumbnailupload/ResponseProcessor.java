/*
 * Adapts RequestResponseHandler so that subclasses only create a request for each attempt and
 * transform the raw response. The transformed result is kept in a field for the caller to read
 * after a successful handleResponse.
 */
package app.thumbnailupload;

import app.request.JsonParseException;
import app.request.ServerErrorException;
import app.retry.RequestResponseHandler;

public abstract class ResponseProcessor<TypeRequest, TypeResponse, TypeProcessedResponse>
        implements RequestResponseHandler<TypeRequest, TypeResponse> {

    private TypeProcessedResponse processedResponse;

    @Override
    public TypeRequest buildRequest(final int attempt) {
        return createRequest(attempt);
    }

    @Override
    public void handleResponse(final int attempt,
                               TypeResponse rawResponse) throws
            JsonParseException,
            ServerErrorException {
        // If processResponse throws, the assignment is skipped and any earlier result stays.
        // Before the first success, getProcessedResponse returns null.
        this.processedResponse = processResponse(rawResponse);
    }

    public TypeProcessedResponse getProcessedResponse() {
        return processedResponse;
    }

    protected abstract TypeRequest createRequest(final int attempt);

    protected abstract TypeProcessedResponse processResponse(
            TypeResponse rawResponse) throws JsonParseException, ServerErrorException;
}
