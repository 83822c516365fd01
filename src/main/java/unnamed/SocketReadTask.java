/*
 * Callable, run on the owner's executor, that performs one blocking read into the given array
 * range and returns the byte count, or -1 at end of stream.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

final class SocketReadTask implements Callable {
	private SocketConnection owner;
	private byte[] buffer;
	private int offset;
	private int length;


	SocketReadTask(final SocketConnection owner, final byte[] buffer, final int offset, final int length)
	{
		this.owner = owner;
		this.buffer = buffer;
		this.offset = offset;
		this.length = length;
	}

	public final Object call() throws IOException
	{
		return owner.input.read(buffer, offset, length);
	}

}
