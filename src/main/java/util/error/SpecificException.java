/*
 * Subclass of BaseException that adds no state; each constructor passes its argument straight up.
 */
package util.error;

/** BaseException 的派生类 */
public class SpecificException
        extends BaseException {

    public SpecificException(String detailMessage) {
        super(detailMessage);
    }

    public SpecificException(Throwable cause) {
        super(cause);
    }
}
