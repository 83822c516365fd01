/*
 * Reads and writes a 24-byte capability block holding a version, compression fields, an update
 * flag and an extra-flags byte, and apply copies what readFrom parsed into the RdpLayer. writeTo
 * emits the fields in the reverse of the order readFrom consumes them. It advances the offset by
 * each field's width before writing, so both methods return the start offset plus 24.
 */
package unnamed;

public final class GeneralCapability extends Segment
{
    public int protocolVersion = 0;
    public int extraFlags = 0;
    public boolean updateCapabilityFlag = false;
    public int compressionType = 0;
    public int compressionLevel = 0;

    @Override
    public final int getCapabilityType()
    {
        return 2;
    }

    @Override
    public final int writeTo(SendingBuffer paramSendingBuffer, int paramInt)
    {
        int i = paramInt;

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 1);

        i++;
        paramSendingBuffer.writeByte(i, this.extraFlags);

        i++;
        paramSendingBuffer.writeByte(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 1);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.updateCapabilityFlag ? 1 : 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 0);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.compressionType);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.compressionLevel);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 1);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 1);

        i += 2;
        paramSendingBuffer.writeShortLE(i, 1);

        i += 2;
        paramSendingBuffer.writeShortLE(i, this.protocolVersion);
        return i;
    }

    @Override
    public final int readFrom(ReceivingBuffer paramReceivingBuffer, int paramInt1, int paramInt2)
    {
        int i = paramInt1;
        this.protocolVersion = paramReceivingBuffer.readUShortLE(i);

        // Skips the three 16-bit fields that writeTo sets to 1 just before protocolVersion.
        i += 2 + 2 + 2;

        i += 2;
        this.compressionLevel = paramReceivingBuffer.readUShortLE(i);

        i += 2;
        this.compressionType = paramReceivingBuffer.readUShortLE(i);

        i += 2;

        i += 2;
        this.updateCapabilityFlag = (paramReceivingBuffer.readUShortLE(i) != 0);

        i += 2 + 2;

        i++;
        this.extraFlags = paramReceivingBuffer.readByte(i);

        // Steps past extraFlags itself and the two trailing shorts, which leaves i at the start
        // plus 24.
        i += 1 + 2 + 2;
        return i;
    }

    @Override
    public final void apply(RdpLayer paramRdpLayer)
    {
        paramRdpLayer.desktopWidth = this.compressionLevel;
        paramRdpLayer.desktopHeight = this.compressionType;
        paramRdpLayer.colorDepth = this.protocolVersion;

        paramRdpLayer.updateCapability = this.updateCapabilityFlag;
        // Bits 0x2, 0x4 and 0x8 of extraFlags drive fastPathInput, compression and largePointer;
        // all other bits are dropped.
        paramRdpLayer.fastPathInput = ((this.extraFlags & 0x2) != 0);

        paramRdpLayer.compression = ((this.extraFlags & 0x4) != 0);

        paramRdpLayer.largePointer = ((this.extraFlags & 0x8) != 0);
    }
}
