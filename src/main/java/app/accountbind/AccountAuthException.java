/*
 * Exception carrying an optional error code, a recovery Intent and a flag saying whether the user
 * must authenticate again. getMessage folds all of these into one readable string.
 */
package app.accountbind;

import android.content.Intent;

public class AccountAuthException extends Exception {
  /**
   * The value -1 marks "no code". Every constructor that takes no code passes -1, and getMessage
   * then leaves the code out.
   */
  public final int errorCode;
  public final Intent intent;
  public final boolean needReAuth;

  /**
   * Supplying an Intent implies re-authentication, so needReAuth is fixed to true here.
   */
  public AccountAuthException(int errorCode, String message, Intent intent) {
    this(errorCode, message, null, intent, true);
  }

  public AccountAuthException(int errorCode, String message, Throwable cause, Intent intent,
      boolean needReAuth) {
    super(message, cause);
    this.errorCode = errorCode;
    this.intent = intent;
    this.needReAuth = needReAuth;
  }

  public AccountAuthException(int errorCode, String message, boolean needReAuth) {
    this(errorCode, message, null, null, needReAuth);
  }

  public AccountAuthException(String message) {
    this(-1, message, null, null, false);
  }

  public AccountAuthException(String message, Throwable cause) {
    this(-1, message, cause, null, false);
  }

  public AccountAuthException(String message, Throwable cause, boolean needReAuth) {
    this(-1, message, cause, null, needReAuth);
  }

  @Override
  public String getMessage() {
    Throwable cause = super.getCause();
    String msg = super.getMessage();

    StringBuilder sb = new StringBuilder();
    sb.append("needReAuth=").append(this.needReAuth);
    if (errorCode != -1) {
      sb.append(", errorCode=").append(errorCode);
    }
    if (msg != null) {
      sb.append(", msg=").append(msg);
    }
    if (intent != null) {
      sb.append(", intent=").append(intent);
    }
    if (cause != null) {
      sb.append(", cause=").append(cause);
    }

    return sb.toString();
  }
}
