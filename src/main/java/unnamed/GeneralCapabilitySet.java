/*
 * Capability set of type 1. writeTo emits a fixed 22-byte layout holding extraFlags, the
 * compression types and the update flag. readFrom parses the same layout and checks its version,
 * and apply copies chosen extraFlags bits onto an RdpLayer.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class GeneralCapabilitySet extends Segment {
    private int updateCapabilityFlag;
    private int compressionTypes;
    public int extraFlags;
    private boolean suppressOutput;

    public GeneralCapabilitySet() {
        this.updateCapabilityFlag = 0;
        this.compressionTypes = 0;
        this.suppressOutput = false;
        this.extraFlags = 0;
    }

    @Override
    public final int getCapabilityType() {
        return 2 - 1;
    }

    @Override
    public final int writeTo(final SendingBuffer buf, int pos) {
        // Each write first advances the position by one or two bytes; the returned value is pos +
        // 22.
        int num = pos;
        buf.writeByte(++num, 0);
        buf.writeByte(++num, 0);
        buf.writeShortLE(num += 2, 0);
        buf.writeShortLE(num += 2, 0);
        buf.writeShortLE(num += 2, 0);
        buf.writeShortLE(num += 2, this.extraFlags);
        buf.writeShortLE(num += 2, 0);
        buf.writeShortLE(num += 2, 0);
        // This is the version value readFrom insists on.
        buf.writeShortLE(num += 2, 512);
        buf.writeShortLE(num += 2, this.compressionTypes);
        buf.writeShortLE(num += 2, this.updateCapabilityFlag);
        return num;
    }

    @Override
    public final int readFrom(final ReceivingBuffer buffer, int pos, final int length) throws RdplibException {
        int bypassProtocolVersion = 0;

        this.updateCapabilityFlag = buffer.readUShortLE(pos);
        pos += 2;
        this.compressionTypes = buffer.readUShortLE(pos);
        pos += 2;
        bypassProtocolVersion = buffer.readUShortLE(pos);
        pos += 2;

        if (512 != bypassProtocolVersion) {
            throw new RdplibException("Incorrect General Capability Set protocol version:" + bypassProtocolVersion);
        }

        pos += 2;

        pos += 2;

        this.extraFlags = buffer.readUShortLE(pos);

        pos += 2;

        pos += 2;

        pos += 2;

        pos += 2;

        this.suppressOutput = (0 != buffer.readByte(pos)) ? true : false;
        ++pos;

        buffer.readByte(pos);
        ++pos;

        return pos;
    }

    @Override
    public final void apply(final RdpLayer layer) {
        boolean suppress = this.suppressOutput;
        boolean suppressCopy = this.suppressOutput;
        // Bits 0x1 to 0x10 map to layer switches, but longCredentials and suppressOutput are then
        // forced false, so only 0x1, 0x4 and 0x8 take effect. For extraFlags 0x15, fast-path
        // output and auto-reconnect come out on and encryption comes out off.
        layer.fastPathOutput = ((this.extraFlags & 0x1) != 0);
        layer.longCredentials = ((this.extraFlags & 0x2) != 0);
        layer.autoReconnect = ((this.extraFlags & 0x4) != 0);
        layer.encryptionSupported = ((this.extraFlags & 0x8) != 0);
        layer.suppressOutput = ((this.extraFlags & 0x10) != 0);
        layer.longCredentials = false;
        layer.suppressOutput = false;
    }
}
