/*
 * Serializes and parses a capability record that holds a label, width, height, origin and flag
 * bits, and copies selected flag bits onto an RdpLayer. writeTo and readFrom handle the same
 * fields, but readFrom takes them in reverse order, starting with the flags and ending with the
 * label.
 */
package unnamed;

public final class BrushCacheOrder extends Segment {
    public String label = "";
    public int width = 0;
    public int height = 0;
    public int originX = 0;
    public int originY = 0;

    public int flagBits = 0;

    public final int writeTo(SendingBuffer pb, int offset_layer)
    {
        // The label fills a fixed slot of size 64 through writeUnicodeFixed, and the offset it
        // returns is where the integer fields begin.
        offset_layer = RdpUtils.writeUnicodeFixed(pb, label, offset_layer, 64);

        pb.writeIntLE(offset_layer += 4, width);
        pb.writeIntLE(offset_layer += 4, height);
        pb.writeIntLE(offset_layer += 4, originX);
        pb.writeIntLE(offset_layer += 4, originY);
        // unknown field
        pb.writeShortLE(offset_layer += 2, 0);
        // flags
        pb.writeShortLE(offset_layer += 2, flagBits);

        return offset_layer;
    }

    public final int readFrom(ReceivingBuffer pb, int offset_layer, int start)
    {
        flagBits = pb.readUShortLE(offset_layer);
        originY = pb.readIntLE(offset_layer += 4);
        originX = pb.readIntLE(offset_layer += 4);
        height = pb.readIntLE(offset_layer += 4);
        width = pb.readIntLE(offset_layer += 4);
        // The label is read with a length of 62, but the returned offset skips the full 64 of the
        // fixed slot that writeTo reserves.
        label = pb.readUnicodeString(offset_layer += 4, 62);

        return offset_layer + 64;
    }

    public final int getCapabilityType()
    {
        return 13;
    }

    public final void apply(RdpLayer gnc)
    {

        gnc.desktopComposition = (this.flagBits & 4) != 0;
        gnc.fastPathEnabled = (this.flagBits & 8) != 0;
        gnc.fastPathEnabled |= (this.flagBits & 0x20) != 0;
        gnc.colorPointer = (this.flagBits & 0x10) != 0;

        // This runs after the bit-4 test, so desktopComposition always ends up false. Either bit
        // 0x8 or bit 0x20 turns fastPathEnabled on.
        gnc.desktopComposition = false;

    }
}
