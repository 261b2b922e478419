package app.request;

import exception.FolderException;

/**
 * A request that got no usable HTTP answer: authentication failed or the server refused it.
 */
public class HttpException extends FolderException {
    public HttpException(Throwable cause) {
        super(cause);
    }
}
