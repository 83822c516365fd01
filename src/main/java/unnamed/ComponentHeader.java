/*
 * Two 16-bit little-endian fields, component type and packet id, that RdpdrChannel reads to route
 * each PDU and writes on its responses; encode writes them in the reverse of decode's order.
 */
package unnamed;

public final class ComponentHeader {
    public int packetId;
    public int componentType;

    public final int encode(SendingBuffer buf, int pos) {
        // copy packet id & type
        pos += 2;
        buf.writeShortLE(pos, packetId);
        pos += 2;
        buf.writeShortLE(pos, componentType);
        return pos;
    }

    public final int decode(ReceivingBuffer buf, int pos) {
        // copy packet id & type
        componentType = buf.readUShortLE(pos);
        pos += 2;
        packetId = buf.readUShortLE(pos);
        pos += 2;
        return pos;
    }
}
