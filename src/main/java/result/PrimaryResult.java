/*
 * Result that pairs a status code with an ApiRequestHandler payload.
 */
package result;

import net.ellazo.ApiRequestHandler;

public class PrimaryResult extends ResultBase {

    public final ApiRequestHandler payload;

    public PrimaryResult(int code, ApiRequestHandler payload) {
        super(code);
        this.payload = payload;
    }
}
