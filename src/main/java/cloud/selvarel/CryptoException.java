/*
 * Checked crypto failure with an integer code: the code is -100 when only a cause is given and 0
 * from the message-and-cause constructor.
 */
package cloud.selvarel;

public class CryptoException extends Exception {

    public int code;

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public CryptoException(Throwable cause) {
        super(cause);
        this.code = -100;
    }

    @Override
    public String toString() {
        // When a cause exists, its text is shown instead, so this exception's own message and code
        // do not appear in toString.
        Throwable tr;
        if ((tr = getCause()) != null) {
            return tr.toString();
        }
        return super.toString();
    }
}
