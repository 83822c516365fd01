package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Bulk decompressor for the RDP 6.0 and 6.1 types: the new bytes are in the returned buffer from
 * outOffset[0] for outLength[0] bytes; reset() clears the history (PACKET_FLUSHED).
 */
public interface BulkDecoder
{
    void reset();

    byte[] decompress(byte[] data, int offset, int length, boolean atFront, int[] outOffset, int[] outLength) throws RdplibException;
}
