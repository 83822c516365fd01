/*
 * Failed connect outcome. Applying it passes this object, with its error message, to the main
 * screen's error display.
 */
package unnamed;

import com.fenreto.android.rdpclient.trial.MainActivity;

public final class ErrorResult2
  implements ConnectResult2
{
  public final String errorMessage;

  public ErrorResult2(String errorMessage)
  {
    this.errorMessage = errorMessage;
  }

  @Override
  public final void apply(MainActivity activity)
  {
    activity.showConnectError(this);
  }
}
