/*
 * Carries a numeric error code plus action, result, reason and description strings as an
 * exception; the loaders compare the code against fixed values to choose a page failure reason.
 */
package app.error;

import exception.FolderException;

public class ErrorResult extends FolderException {
    public final int code;
    public final String action;
    public final String result;
    public final String reason;
    public final String description;

    public ErrorResult(int code, String action, String result, String reason, String description) {
        this.code = code;
        this.action = action;
        this.result = result;
        this.reason = reason;
        this.description = description;
    }

    @Override
    public String toString() {
        // Prints every field, quoting the string fields even when they are null, so a missing
        // reason shows as 'null'.
        return getClass().getSimpleName() + "{code=" + this.code + ", action='" + this.action + "', result='" + this.result + "', reason='" + this.reason + "', description='" + this.description + "'}";
    }
}
