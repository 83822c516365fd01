/*
 * Turns a Connection's asynchronous writes into a blocking OutputStream. write hands the bytes to
 * writeStream and waits on lock until onWriteComplete reports the result or onClosed fires.
 * Because write is synchronized, only one write is outstanding at a time.
 */
package unnamed;

import com.fenreto.rdplib.p2pprovider.Connection;

import java.io.IOException;
import java.io.OutputStream;

public final class ConnectionOutputStream extends OutputStream {
  private final Connection connection;

  private byte[] singleByte = new byte[1];
  private boolean closed = false;

  private Object lock = new Object();
  private boolean writeComplete = false;
  private int writeError = 0;

  public ConnectionOutputStream(Connection c)
  {
    this.connection = c;
  }

  public final void write(int b)
    throws IOException
  {
    // Only the low 8 bits of b are sent.
    this.singleByte[0] = (byte)b;
    write(this.singleByte, 0, this.singleByte.length);
  }

  public final synchronized void write(byte[] buffer, int offset, int length)
    throws IOException
  {
    if (buffer == null)
      throw new NullPointerException();
    // The offset + length < 0 test catches int overflow, for example offset 1 with length
    // Integer.MAX_VALUE.
    if ((offset < 0) || (offset > buffer.length) || (length < 0) || (offset + length > buffer.length) || (offset + length < 0))
      throw new IndexOutOfBoundsException();
    if (length == 0) {
      return;
    }

    // Cleared before the request so that an earlier completion cannot end this wait.
    this.writeComplete = false;
    this.connection.writeStream(buffer, offset, length);
    synchronized (this.lock)
    {
      while ((!this.writeComplete) && (!this.closed))
        try
        {
          this.lock.wait();
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
          return;
        }
      // If both were recorded, the close is reported rather than the write result.
      if (this.closed)
        throw new IOException("Simple Connect connection was closed");
      if (this.writeError != 0)
        throw new IOException("Simple Connect write operation failed");
    }
  }

  public final void onWriteComplete(int error)
  {
    synchronized (this.lock)
    {
      this.writeComplete = true;
      this.writeError = error;
      this.lock.notify();
    }
  }

  public final void onClosed()
  {
    synchronized (this.lock)
    {
      this.closed = true;
      this.lock.notify();
    }
  }
}
