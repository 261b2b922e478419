/*
 * Base result that holds only an immutable integer status code.
 */
package result;

public class ResultBase {

    public final int code;

    public ResultBase(int code) {
        this.code = code;
    }
}
