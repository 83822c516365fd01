/*
 * Turns byte chunks pushed in by a producer through the ByteSink methods into an InputStream for a
 * consumer. Chunks go onto a blocking queue, and a zero-length chunk marks the end of the stream.
 * read takes chunks one at a time into current and copies from position onward, so these two
 * fields carry a partly consumed chunk between read calls. writeBytes queues the caller's array as
 * is, writeBytesLength queues a copy of a prefix, and writeInt queues the end marker.
 */
package unnamed;

import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

public final class PipeInputStream
    extends InputStream
    implements ByteSink
{
    /**
     * Holds byte[] chunks; an empty array is the end-of-stream marker.
     */
    private volatile LinkedBlockingQueue queue;
    private byte[] current;
    private int position;
    private byte[] singleByte;

    public PipeInputStream()
    {
        this.queue = new LinkedBlockingQueue();
        this.singleByte = new byte[1];
    }

    @Override
    public final int read()
    {
        // A one-byte read returns -1 at end of stream or on interrupt, and otherwise the byte
        // widened to 0..255; for example byte -1 returns 255.
        if (this.read(this.singleByte, 0, 1) == -1)
            return -1;
        return ((int)this.singleByte[0] & 0xFF);
    }

    @Override
    public final int read(final byte[] dest, final int offset, final int length)
    {
        if (dest == null)
            throw new NullPointerException();

        if (offset < 0 || length < 0 || length > dest.length - offset)
            throw new IndexOutOfBoundsException();

        // A zero-length request returns at once without touching the queue.
        if (length == 0)
            return 0;

        int copied;

        for(copied = 0;copied < length;)
        {
            try
            {
                if ((this.current == null) ||
                    this.position >= this.current.length)
                {
                    final byte[] next;

                    // Only the first chunk of a call waits in take; once some bytes are copied, an
                    // empty queue ends the call with a short count.
                    if ((byte[])this.queue.peek() == null)
                    {
                        //If no data is immediately available
                        //then don't wait, simply return the number of bytes
                        //read so far.
                        //
                        if (copied != 0)
                            return copied;

                        next = (byte[])this.queue.take();

                        //If successor length is zero then the pipe has been
                        //closed.
                        //
                        if (next.length == 0)
                            return -1;
                    }
                    else
                    {
                        next = (byte[])this.queue.take();

                        if (next.length == 0)
                            return -1;
                    }

                    this.current = next;
                    this.position = 0;
                }

                // Example: a 10-byte chunk at position 6 and a request for 8 more bytes copies
                // min(4, 8) = 4 bytes, then the loop fetches the next chunk.
                final int available = this.current.length - this.position;
                final int remaining = length - copied;
                final int todo = Math.min(available, remaining);

                System.arraycopy(this.current, this.position, dest,
                                 offset + copied, todo);
                copied += todo;
                this.position += todo;
            }
            catch(InterruptedException e)
            {
                // An interrupt while waiting is reported to the caller as end of stream.
                e.printStackTrace();
                return -1;
            }
        }

        return copied;
    }

    @Override
    public final int available()
    {
        // Counts only the rest of the current chunk or, when that is used up, the size of the next
        // queued chunk, never the whole queue.
        int size = 0;

        if (this.current != null)
            size = this.current.length - this.position;

        if (size <= 0)
        {
            final byte[] next = (byte[])this.queue.peek();

            if (next != null) size = next.length;
        }

        return size;
    }

    @Override
    public final void writeBytes(final byte[] buffer)
    {
        try
        {
            queue.put(buffer);

            //Slow the producer down while more than 5 chunks are queued.
            //
            if (queue.size() > 5) Thread.sleep(100);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public final void writeBytesLength(final byte[] buffer, final int length)
    {
        try
        {
            // Only the first length bytes are copied, so the caller may reuse buffer once this
            // returns.
            final byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, length);
            queue.put(data);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public final void writeInt(final int value)
    {
        try
        {
            //A non-zero value is an error code of the asynchronous call; in
            //any case an empty chunk is queued to mark the end of the stream.
            //
            if (value != 0)
                System.err.println(
                    "Asynchronous call ended with error code:" +
                    Integer.toHexString(value)
                );

            queue.put(new byte[0]);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
