/*
 * Asks a content provider, through its call method, whether a feature may be opened. It returns
 * the result code along with any failure dialog texts and button Intent that the provider
 * supplies. Only code 0 counts as success. -1 is used locally when the provider cannot be reached
 * or the call throws RemoteException.
 */
package app.sellalor;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class MiSellaLor {
  public static OpenableResult checkOpenable(Context context) {
    ContentResolver resolver = context.getContentResolver();
    Uri switchUri = Uri.parse("content://com.miui.cloudservice.provider.SyncSwitchProvider");
    // Null when no provider answers this URI, which is reported as code -1.
    ContentProviderClient client = resolver.acquireContentProviderClient(switchUri);
    if (client == null) {
      return new OpenableResult(-1, null);
    }

    try {
      Bundle result = client.call("isMiDriveOpenable", null, null);
      int resultCode = result.getInt("result_code");
      if (OpenableResult.isSuccessCode(resultCode)) {
        return new OpenableResult(resultCode, null);
      } else {
        return parseFailure(result);
      }
    } catch (RemoteException e) {
      Log.e("MiSellaLor", "request isMiDriveOpenable failed ", e);
      return new OpenableResult(-1, null);
    } finally {
      // Released in finally so the client is let go on success, on failure and on RemoteException
      // alike.
      client.release();
    }
  }

  /**
   * Copies the provider's failure details. A missing string or a missing Intent comes back as
   * null, so any FailureInfo field may be absent.
   */
  private static OpenableResult parseFailure(Bundle data) {
    int resultCode = data.getInt("result_code");
    String failedTitle = data.getString("failed_title", null);
    String failedMsg = data.getString("failed_msg", null);
    String failedPosBtn = data.getString("failed_pos_btn", null);
    String failedNegBtn = data.getString("failed_neg_btn", null);
    Intent failedPosBtnIntent = data.getParcelable("failed_pos_btn_intent");
    return new OpenableResult(resultCode,
        new OpenableResult.FailureInfo(failedTitle, failedMsg, failedPosBtn,
            failedNegBtn, failedPosBtnIntent));
  }

  /**
   * Pairs the result code with failure details, which are null for success and for the local -1
   * failures.
   */
  public static class OpenableResult {
    public final int code;
    public final FailureInfo failure;

    public OpenableResult(int code, FailureInfo failure) {
      this.code = code;
      this.failure = failure;
    }

    public static boolean isSuccessCode(int resultCode) {
      return resultCode == 0;
    }

    public boolean isSuccess() {
      return isSuccessCode(this.code);
    }

    public static class FailureInfo {
      public final String title;
      public final String message;
      public final String positiveText;
      public final String negativeText;
      public final Intent intent;

      public FailureInfo(String title, String message, String positiveText,
          String negativeText, Intent intent) {
        this.title = title;
        this.message = message;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.intent = intent;
      }
    }
  }
}
