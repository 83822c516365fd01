/*
 * Writes and holds the four-byte type-and-length header that goes before each client data block.
 */
package unnamed;

public final class BlockHeader {
    public int type = 0;
    public int length = 0;

    public BlockHeader() {
    }

    /**
     * The stored length is baseOffset plus 4; the return value is the position after the type
     * field.
     */
    public static int writeBlockHeader(SendingBuffer buffer, int offset, int type, int baseOffset) {
        int lengthPos = offset + 2;
        buffer.writeShortLE(lengthPos, lengthPos - offset + baseOffset + 2);
        int typePos = lengthPos+2;
        buffer.writeShortLE(typePos, type);
        return typePos;
    }
}
