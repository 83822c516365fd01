/*
 * Public ByteSink whose three write methods do nothing, so any data written is dropped.
 */
package unnamed;

public final class NullReceiver implements ByteSink {

	@Override
	public final void writeBytes(byte[] bytes) {}

	@Override
	public final void writeBytesLength(byte[] bytes, int length) {}

	@Override
	public final void writeInt(int value) {}

}
