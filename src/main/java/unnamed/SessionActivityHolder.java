/*
 * Wraps the session activity so that ClipboardTextHandler can post tasks to it.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.SessionActivity;

public final class SessionActivityHolder {
  public final SessionActivity activity;

  public SessionActivityHolder(SessionActivity activity) {
    this.activity = activity;
  }
}
