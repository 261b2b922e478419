/*
 * Holds an integer outcome of a cloud query, where zero means success and the constants name the
 * exception behind a failure.
 */
package member.status;

public class StatusCode {
    //No Error
    public static final int NO_ERROR                    = 0;
    //AuthException
    public static final int EXCEPTION_TYPE_AUTH         = 1;
    //ServerException
    public static final int EXCEPTION_TYPE_SERVER       = 2;
    //CloudException
    public static final int EXCEPTION_TYPE_CLOUD        = 3;

    /**
     * The constructor always overwrites this value. Any non-zero code, including one not listed
     * above, counts as an error.
     */
    private int code = NO_ERROR;

    public StatusCode(int pCode){
        this.code = pCode;
    }

    public boolean hasError() {
        return this.code != NO_ERROR;
    }
}
