package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * MPPC bulk decompressor; type is the compression type nibble (0 = 8K history, 1 = 64K). The new
 * bytes are in the returned buffer from outOffset[0] for outLength[0] bytes.
 */
public interface MppcDecoder
{
    void reset();

    byte[] decompress(byte[] data, int offset, int length, int type, boolean atFront, int[] outOffset, int[] outLength) throws RdplibException;
}
