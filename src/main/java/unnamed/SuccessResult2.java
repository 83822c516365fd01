/*
 * Successful connect outcome. Applying it makes the main screen connect to the server.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class SuccessResult2
  implements ConnectResult2
{
  @Override
  public final void apply(MainActivity activity)
  {
    activity.connectToServer();
  }
}
