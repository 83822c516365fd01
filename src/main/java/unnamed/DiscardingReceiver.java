/*
 * ByteSink whose three write methods have empty bodies, so every write is discarded.
 */
package unnamed;

final class DiscardingReceiver implements unnamed.ByteSink {

	@Override
	public final void writeBytes(byte[] inArray) {}

	@Override
	public final void writeBytesLength(byte[] inArray, int length) {}

	@Override
	public final void writeInt(int value) {}
}
