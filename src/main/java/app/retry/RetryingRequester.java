/*
 * Sends a request through a RequestEncoder and retries it under a RetryPolicy. get and post wrap
 * the encoder's GET or POST call in a ResponseFetcher, and executeWithRetry runs the loop. On each
 * attempt it registers the network checker, asks the handler for a url and params, fetches the
 * response text, parses it as JSON and passes it back to the handler. Failures are mapped to
 * exception types. Those caught as RetryException or ServerErrorException lead to a delayed retry.
 * The rest, and the last retryable failure once attempts run out, escape to the caller undeclared.
 */
package app.retry;

import java.io.IOException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

import network.NetworkMonitor;
import error.HttpResponse2;
import http.RequestSigner;
import app.request.HttpException;
import app.request.JsonParseException;
import app.request.RetryException;
import app.request.RetryableException;
import app.request.ServerErrorException;
import app.log.Logger;

public class RetryingRequester {

    /**
     * Default encoder used by get and post; it only forwards to RequestSigner's static methods,
     * whose returned string is parsed as the response.
     */
    private static final RequestEncoder signer = new RequestEncoder() {
        @Override
        public String encodeGet(String host, Map<String, String> method, Map<String, String> mime, Map<String, String> body) {
            return RequestSigner.encodeGet(host, method, mime, body);
        }

        @Override
        public String encodePost(String host, Map<String, String> method, Map<String, String> mime, Map<String, String> body) {
            return RequestSigner.encodePost(host, method, mime, body);
        }
    };

    public static class AuthException extends HttpException {
        public AuthException(Throwable cause) {
            super(cause);
        }
    }

    public static class ServerException extends HttpException {
        public ServerException(Throwable t) {
            super(t);
        }
    }

    private interface ResponseFetcher {
        String fetch(String url, Map<String, String> body)
                throws IOException, HttpResponse2, IllegalBlockSizeException, BadPaddingException;
    }

    /**
     * Per-attempt request returned by buildRequest: url becomes the encoder's first argument and
     * params its third.
     */
    public static class ApiResult {
        public final String url;
        public final Map<String, String> params;

        public ApiResult(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }
    }

    public interface RequestEncoder {
        String encodeGet(String host, Map<String, String> method, Map<String, String> mime, Map<String, String> body);

        String encodePost(String host, Map<String, String> method, Map<String, String> mime, Map<String, String> body);
    }

    private static void executeWithRetry(ResponseFetcher fetcher, NetworkChecker networkChecker,
            RequestResponseHandler<ApiResult, JSONObject> responseHandler) {
        try {
            RetryPolicy policy = new RetryPolicy();

            // nextAttempt returns false after markDone, and retry throws once attempts are spent,
            // so the body runs at most three times.
            while (policy.nextAttempt()) {
                RetryableException retryReason;
                long retryDelay;
                try {
                    try {
                        // Registered again on every attempt, before the request is built.
                        NetworkMonitor.getInstance().register(networkChecker);

                        final int attempts = policy.getAttempts();
                        // attempts counts the retries left: 2 on the first try, down to 0 on the
                        // last.
                        ApiResult result = responseHandler.buildRequest(attempts);

                        String responseStr;
                        try {
                            responseStr = fetcher.fetch(result.url, result.params);
                            Logger.debug("AccountHttpClient", "URL=" + result.url + ", PARAM=" + result.params + ", RESP="
                                + responseStr);
                        } catch (final Throwable e) {
                            Logger.debug("AccountHttpClient", "URL=" + result.url + ", PARAM=" + result.params + ", ERROR=" + e);
                            // Because e is final, this precise rethrow carries only the fetcher's
                            // declared exceptions plus unchecked ones, which the catch clauses
                            // below then map.
                            throw e;
                        }
                        if (responseStr == null) {
                            // A null response is reported as a JsonParseException, the same type
                            // used for malformed JSON.
                            throw new JsonParseException("responseStr == null");
                        }
                        responseHandler.handleResponse(attempts, new JSONObject(responseStr));

                        policy.markDone();
                        // continue skips policy.retry, and the next nextAttempt then ends the
                        // loop.
                        continue;
                    } catch (final IOException e) {
                        // I/O failures become RetryException, which the catch below retries after
                        // a random delay.
                        throw new RetryException(e);
                    } catch (final JSONException e) {
                        throw new JsonParseException(e);
                    } catch (final HttpResponse2 e) {
                        checkResponse(e);
                        // checkResponse always throws, but the compiler cannot tell; without this
                        // throw the branch would fall through to policy.retry with retryReason
                        // unassigned.
                        throw new IllegalStateException("never reach here");
                    } catch (final IllegalBlockSizeException e) {
                        throw new AuthException(e);
                    } catch (final BadPaddingException e) {
                        throw new AuthException(e);
                    }
                } catch (final RetryException e) {
                    retryReason = e;
                    // -1 is outside the accepted hint range, so RetryDelay picks a random wait.
                    retryDelay = -1L;
                } catch (final ServerErrorException e) {
                    retryReason = e;
                    // The server's retryAfter is only a hint; RetryDelay keeps it only if it lies
                    // between 1000 and 10000 ms.
                    retryDelay = e.retryAfter;
                }
                policy.retry(retryReason, retryDelay);
            }
        } catch (Throwable t) {
            // Rethrows whatever escaped, checked or not, unchanged, so get and post need no throws
            // clause.
            throw sneakyThrow(t);
        }
    }

    public static void get(NetworkChecker networkChecker, RequestResponseHandler<ApiResult, JSONObject> responseHandler, final Map<String, String> body) {
        doGet(networkChecker, responseHandler, signer, body, null);
    }

    private static void doGet(NetworkChecker networkChecker, RequestResponseHandler<ApiResult, JSONObject> responseHandler,
            final RequestEncoder encoder, final Map<String, String> method, final Map<String, String> mime) {
        executeWithRetry(new ResponseFetcher() {
            @Override
            public String fetch(String url, Map<String, String> body) {
                // Arguments go in the encoder's parameter order: the caller's map in the method
                // slot, the attempt's params in the mime slot, and the trailing map (null from
                // get) in the body slot.
                return encoder.encodeGet(url, method, body, mime);
            }
        }, networkChecker, responseHandler);
    }

    public static void post(NetworkChecker networkChecker, RequestResponseHandler<ApiResult, JSONObject> responseHandler, final Map<String, String> body) {
        doPost(networkChecker, responseHandler, signer, body, null);
    }

    private static void doPost(NetworkChecker networkChecker, RequestResponseHandler<ApiResult, JSONObject> responseHandler,
            final RequestEncoder encoder, final Map<String, String> method, final Map<String, String> mime) {
        executeWithRetry(new ResponseFetcher() {
            @Override
            public String fetch(String url, Map<String, String> body) {
                // Same argument order as the GET fetcher, but through encodePost.
                return encoder.encodePost(url, method, body, mime);
            }
        }, networkChecker, responseHandler);
    }

    private static void checkResponse(HttpResponse2 response) throws ServerException, AuthException, ServerErrorException {
        final int code = response.getStatusCode();
        // 401 and 403 become AuthException, 500 and 503 become ServerErrorException carrying the
        // response body, and every other status becomes ServerException.
        if (code == 401 || code == 403) {
            throw new AuthException(response);
        }
        if (code == 500 || code == 503) {
            throw new ServerErrorException(response, response.body);
        }
        throw new ServerException(response);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
