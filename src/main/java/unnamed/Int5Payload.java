/*
 * Encodes its value through writeIntLE and reports a size of 5 bytes.
 */
package unnamed;

public final class Int5Payload extends PacketHeader
{
	int value;
	
	@Override
	public final int encode(final SendingBuffer packetWriter) {
		final int n = 5;
		packetWriter.writeIntLE(n, this.value);
		return n;
	}
}
