/*
 * Encodes a response body as int 0 at offset 5 and reports 5.
 */
package unnamed;

public final class EmptyResponse extends PacketHeader {

    @Override
    public final int encode(SendingBuffer buffer) {
        buffer.writeIntLE(5, 0);
        return 5;
    }

}
