/*
 * Encodes byte 0 at offset 1 and the handle at offset 5, reporting 5.
 */
package unnamed;

public final class HandleResponse extends PacketHeader {
	public int handle;
    @Override
    final public int encode(SendingBuffer buffer) {
        buffer.writeByte(1, 0);
        buffer.writeIntLE(5, handle);
        return 5;
    }
}
