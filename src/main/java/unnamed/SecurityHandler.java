package unnamed;

import com.fenreto.android.rdpclient.trial.App;
import com.fenreto.rdplib.compression.NativeMppc64BcDecoder;
import com.fenreto.rdplib.compression.NativeRdp60BcDecoder;
import com.fenreto.rdplib.compression.NativeRdp61BcDecoder;

/**
 * Makes the bulk decoders a SecurityLayer uses: the native ones, or the Java RDP 6.0 and 6.1
 * decoders where the native ones are not used (as for the bitmap and sound decoders). MPPC is
 * native only.
 */
public final class SecurityHandler
{
    public SecurityHandler()
    {
    }

    final MppcDecoder createMppcDecoder()
    {
        return new NativeMppc64BcDecoder();
    }

    final BulkDecoder createRdp60Decoder()
    {
        if (App.isNotTelevision())
            return new NativeRdp60BcDecoder();
        else
            return new Inflater();
    }

    final BulkDecoder createRdp61Decoder()
    {
        if (App.isNotTelevision())
            return new NativeRdp61BcDecoder();
        else
            return new BitmapDecompressor(createMppcDecoder());
    }
}
