/*
 * Outcome of a connect attempt, applied to the main screen once known.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.MainActivity;

public abstract interface ConnectResult2
{
  public abstract void apply(MainActivity activity);
}
