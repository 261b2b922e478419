// Stand-in for the OS vendor framework's exception (miui.telephony.exception.IllegalDeviceException):
// no identifier of the device could be had.
package miui.telephony.exception;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException(String message) {
        super(message);
    }
}
