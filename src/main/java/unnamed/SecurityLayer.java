package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * Bulk decompressor of received data ([MS-RDPBCGR] 3.1.8, [MS-RDPEGDI] 3.1.8). The type nibble
 * of a compressed packet selects the decoder: 0 and 1 MPPC (8K and 64K history), 2 RDP 6.0,
 * 3 RDP 6.1. Each decoder keeps its own history and is made by the handler when first needed.
 */
public final class SecurityLayer
{
    private final SecurityHandler handler;
    private MppcDecoder mppc;
    private BulkDecoder rdp60;
    private BulkDecoder rdp61;

    public SecurityLayer(SecurityHandler handler)
    {
        this.handler = handler;
    }

    /**
     * PACKET_FLUSHED: the history starts anew.
     */
    public final void reset()
    {
        if (this.mppc != null)
            this.mppc.reset();
        if (this.rdp60 != null)
            this.rdp60.reset();
        if (this.rdp61 != null)
            this.rdp61.reset();
    }

    public final void flushDecompressor()
    {
        reset();
    }

    /**
     * atFront is PACKET_AT_FRONT. The data is in the returned buffer from outOffset[0] for
     * outLength[0] bytes.
     */
    public final byte[] decompress(byte[] data, int offset, int length, int type, boolean atFront, int[] outOffset, int[] outLength)
            throws RdplibException
    {
        switch (type)
        {
            case 0:
            case 1:
                if (this.mppc == null)
                    this.mppc = this.handler.createMppcDecoder();
                return this.mppc.decompress(data, offset, length, type, atFront, outOffset, outLength);
            case 2:
                if (this.rdp60 == null)
                    this.rdp60 = this.handler.createRdp60Decoder();
                return this.rdp60.decompress(data, offset, length, atFront, outOffset, outLength);
            case 3:
                if (this.rdp61 == null)
                    this.rdp61 = this.handler.createRdp61Decoder();
                return this.rdp61.decompress(data, offset, length, atFront, outOffset, outLength);
            default:
                throw new RdplibException("Unsupported bulk compression type: " + type);
        }
    }
}
