/*
 * Waits for a connect outcome off the UI thread and hands it to the main screen. In the background
 * it registers a listener on the P2P provider, then either takes a state 2 or 3 the app's session
 * already holds, or blocks on a shared lock until the listener writes one. State 3 becomes an
 * error result carrying the provider's message, and state 2 becomes a success. On the UI thread
 * the result is applied to the activity, or kept in result when no activity is attached.
 */
package unnamed;

import android.os.AsyncTask;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.android.rdpclient.trial.MainActivity;
import com.fenreto.rdplib.p2pprovider.P2pProvider;

public final class ConnectTask extends AsyncTask
{
  public MainActivity activity;
  public boolean cancelled = false;
  public boolean finished = false;
  private final App app;
  public ConnectResult2 result;

  public ConnectTask(MainActivity activity)
  {
    this.activity = activity;
    this.app = App.getInstance(this.activity);
  }

  private ConnectResult2 connect()
  {
    Object lock = new Object();
    // One-element arrays let the listener write a state and message that this method reads after
    // it wakes.
    int[] state = { 0 };
    String[] message = new String[1];
    P2pProvider provider = this.app.getP2pProvider(true);
    WaitingProviderListener listener = new WaitingProviderListener(lock, state, message);
    provider.addListener(listener);
    NamedCode current = this.app.getSession();
    // The listener is added before the current session is read, so a change between the two steps
    // still reaches the array the wait loop checks.
    if ((current != null) && ((current.code == 2) || (current.code == 3)))
    {
      provider.removeListener(listener);
      state[0] = current.code;
      message[0] = current.label;
    }
    else
    {
      // wait until the provider reports state 2 or 3
      synchronized (lock)
      {
        while ((state[0] != 2) && (state[0] != 3))
          try
          {
            lock.wait();
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
      }
      provider.removeListener(listener);
    }
    // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
    // onPostExecute, so no result is applied.
    if (isCancelled())
      return null;
    if (state[0] == 3)
      return new ErrorResult2(message[0]);
    return new SuccessResult2();
  }

  @Override
  protected final Object doInBackground(Object[] params)
  {
    return connect();
  }

  @Override
  protected final void onCancelled(Object value)
  {
    this.cancelled = true;
    if (this.activity != null)
    {
      this.activity.state.connectTask = null;
      if (this.activity.progressDialog.isShowing())
        this.activity.progressDialog.dismiss();
      this.activity.finish();
    }
  }

  @Override
  protected final void onPostExecute(Object value)
  {
    ConnectResult2 connectResult = (ConnectResult2)value;
    this.finished = true;
    if (this.activity != null)
    {
      this.activity.state.connectTask = null;
      this.activity.progressDialog.dismiss();
      connectResult.apply(this.activity);
      return;
    }
    // With no activity attached, the result is stored in this field instead of being applied.
    this.result = connectResult;
  }

  @Override
  protected final void onPreExecute()
  {
    MainActivity.showConnectingDialog(this.activity);
  }
}
