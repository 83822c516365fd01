/*
 * Turns a Connection's callback-based reads into a blocking InputStream. read stores the caller's
 * array and offset and asks the connection for up to length bytes. It then waits on lock until
 * onDataReceived copies the data in or onClosed ends the stream. Because read is synchronized,
 * only one target array is pending at a time.
 */
package unnamed;

import com.fenreto.rdplib.p2pprovider.Connection;

import java.io.IOException;
import java.io.InputStream;

public final class ConnectionInputStream extends InputStream {
  private final Connection connection;

  private boolean dataReceived;
  private byte[] readBuffer;
  private int readOffset;
  private int bytesRead;
  private int errorCode;
  private byte[] singleByte = new byte[1];
  private boolean closed = false;
  private Object lock = new Object();

  public ConnectionInputStream(Connection connection)
  {
    this.connection = connection;
  }

  public final synchronized int read(byte[] buffer, int offset, int length)
    throws IOException
  {
    if (buffer == null)
      throw new NullPointerException();
    if ((offset < 0) || (length < 0) || (length > buffer.length - offset))
      throw new IndexOutOfBoundsException();
    if (length == 0) {
      return 0;
    }

    // Reset first so that a completion left over from an earlier read is not taken as this one.
    this.dataReceived = false;
    this.readBuffer = buffer;
    this.readOffset = offset;

    this.connection.readStream(length);
    synchronized (this.lock)
    {
      // The loop re-checks after each wakeup; an interrupt or a close ends the read with -1.
      while ((!this.dataReceived) && (!this.closed))
        try
        {
          this.lock.wait();
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
          return -1;
        }
      if (this.closed) {
        return -1;
      }
      if (this.errorCode != 0) {
        throw new IOException("Read operation failed");
      }
      return this.bytesRead;
    }
  }

  public final int read()
    throws IOException
  {
    if (read(this.singleByte, 0, 1) == -1) {
      return -1;
    }
    // Masking to 0..255 keeps a 0xFF byte from being returned as -1, which means end of stream.
    return this.singleByte[0] & 0xFF;
  }

  public final void onDataReceived(byte[] data, int count, int error)
  {
    synchronized (this.lock)
    {
      this.dataReceived = true;
      this.errorCode = error;
      // On error nothing is copied, and the waiting read throws IOException.
      if (error == 0)
      {
        this.bytesRead = count;
        System.arraycopy(data, 0, this.readBuffer, this.readOffset, this.bytesRead);
      }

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
