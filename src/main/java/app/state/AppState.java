/*
 * Process-wide mutable statics: an enabled flag, false by default, and a CancelChecker callback.
 */
package app.state;

import io.monitor.CancelChecker;

public class AppState {
  public static boolean enabled = false;
  public static CancelChecker callback;
}
