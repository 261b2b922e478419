/*
 * Result that pairs a status code with a DataProvider payload.
 */
package result;

import net.ellazo.DataProvider;

public class SecondaryResult extends ResultBase {

    public final DataProvider payload;

    public SecondaryResult(int code, DataProvider payload) {
        super(code);
        this.payload = payload;
    }
}
