/*
 * Wraps the session activity so that input channel sessions can grant or revoke control.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionActivityRef {
  public final SessionActivity activity;

  public SessionActivityRef(SessionActivity activity) {
    this.activity = activity;
  }
}
