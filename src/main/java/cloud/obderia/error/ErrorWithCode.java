/*
 * Error carrying an integer code. The one-argument constructor leaves message null and calls
 * BaseError's no-argument constructor.
 */
package cloud.obderia.error;

public class ErrorWithCode extends BaseError {

    public int code;
    
    public String message;

    public ErrorWithCode(int code) {
        this.code = code;
    }

    public ErrorWithCode(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
