/*
 * Encodes no bytes and reports a size of 4.
 */
package unnamed;

public final class SuccessResponse extends PacketHeader {

    @Override
    public final int encode(SendingBuffer buffer) {
        return 4;
    }

}
