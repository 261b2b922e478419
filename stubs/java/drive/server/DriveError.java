// Part of the stand-in for the cloud drive server (see DriveServer): a request the server refuses.
package drive.server;

/**
 * An answer with a non-zero code in the reply envelope, or with an HTTP status when status > 0.
 */
public class DriveError extends Exception {
    public final int code;
    public final int status;

    public DriveError(int code, String reason) {
        this(code, reason, 0);
    }

    public DriveError(int code, String reason, int status) {
        super(reason);
        this.code = code;
        this.status = status;
    }
}
