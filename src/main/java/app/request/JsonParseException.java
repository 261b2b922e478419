package app.request;

import exception.FolderException;

/**
 * A response body that is missing or is not the JSON the request expects.
 */
public class JsonParseException extends FolderException {
    public JsonParseException(String message) {
        super(message, null);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
