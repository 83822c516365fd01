/*
 * Parses, writes and applies a general capability set for the device-redirection channel. read
 * walks fixed little-endian fields with skipped gaps, write emits the same fields in exact reverse
 * order followed by an indexed header, and process folds the values into the RdpdrChannel's
 * negotiated limits.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class GeneralCapabilitySet2 extends CapabilitySet {
    public int version = 1;
    public int versionMajor;
    public int maxCount;
    public int flags;
    public int extendedFlags;
    public int specialFlags;
    /**
     * Present on the wire only when version is 2, adding four bytes after the last skipped field.
     */
    private int extendedCapability; // only if version == 2

    @Override
    public final int read(ReceivingBuffer buf, int pos) {
        // unknown
        pos += 4;
        // unknown
        pos += 4;

        // versionMajor = 1
        versionMajor = buf.readUShortLE(pos);
        pos += 2;

        maxCount = buf.readUShortLE(pos);
        pos += 2;

        flags = buf.readIntLE(pos);
        pos += 4;

        // unknown
        pos += 4;

        extendedFlags = buf.readIntLE(pos);
        pos += 4;

        specialFlags = buf.readIntLE(pos);
        pos += 4;

        // unknown
        pos += 4;

        if(version==2)
        {
            extendedCapability = buf.readIntLE(pos);
            pos+=4;
        }

        return pos;
    }

    @Override
    public final int write(SendingBuffer buf, int off) {
        final int start = off;

        if(version==2)
        {
            off += 4;
            buf.writeIntLE(off, extendedCapability);
        }

        off+=4; // unknown

        off += 4;
        buf.writeIntLE(off, specialFlags);
        off += 4;
        buf.writeIntLE(off, extendedFlags);

        off+=4; // unknown

        off += 4;
        buf.writeIntLE(off, flags);
        off += 2;
        buf.writeShortLE(off, maxCount);
        off += 2;
        buf.writeShortLE(off, versionMajor);
        off+=8; // unknown

        final int size = off;

        final IndexedCapabilityHeader header = new IndexedCapabilityHeader();
        header.type = 1;
        header.value = version;
        // Body size plus 8: version 1 writes 32 body bytes, giving a length of 40, and version 2
        // adds extendedCapability for 44.
        header.length = size - start + 8;
        off = header.write(buf, off);

        return off;
    }

    @Override
    public void process(RdpdrChannel state) throws RdplibException
    {
        if(versionMajor!=1)
        {
            throw new RdplibException("Unsupported VersionMajor in File System General Capability Set:"+versionMajor);
        }

        // Most settings only narrow: maxChunk takes the smaller value and flagsMask keeps only
        // shared bits, while driveEnabled is replaced outright by bit 0 of extendedFlags and
        // printerEnabled can only be cleared.
        state.maxChunk = Math.min(state.maxChunk, maxCount);
        state.flagsMask &= flags;
        state.driveEnabled = (extendedFlags & 1) != 0;
        state.printerEnabled = state.printerEnabled && (specialFlags & 1) != 0;
    }
}
