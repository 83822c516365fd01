/*
 * Collects written bytes in a buffer and, on flush, writes them as one verbose log line under its
 * tag. Both steps do nothing unless debug logging is on.
 */
package unnamed;

import android.util.Log;

import com.fenreto.android.rdpclient.trial.App;

public final class LogWriter extends LogOutputStream
{
  public LogWriter(String tag)
  {
    super(tag);
  }

  @Override
  public final void flush()
  {
    if (App.debugLogging)
    {
      String text = new String(this.buffer.toByteArray());
      Log.v(this.tag, text);
      this.buffer.reset();
    }
  }

    @Override
    public final void write(int value)
    {
        if (App.debugLogging)
            this.buffer.write(value);
    }
}
