/*
 * Parses a binary license block and answers device and expiry checks on it.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class License
{
    private final String deviceId;
    private final long flags;
    public final long expiration;
    public int gracePeriod;

    public License(byte[] licenseData)
    {
        ByteBuffer bb = ByteBuffer.wrap(licenseData);
        // ByteBuffer reads big-endian. Versions 0 and 1 share a layout of length, flags,
        // expiration and 12 skipped bytes, and version 1 adds a grace period, giving 36 or 40
        // header bytes before the device id.
        int version = bb.getInt();
        switch(version)
        {
        case 1:
        case 0:
            int length = bb.getInt();
            flags = bb.getLong();
            expiration = bb.getLong();
            ((Buffer)bb).position(bb.position() + 4);
            ((Buffer)bb).position(bb.position() + 4);
            bb.getInt();
            gracePeriod = 0;
            if(version > 0)
                gracePeriod = bb.getInt();

            // length comes from the data, so a short buffer throws BufferUnderflowException and a
            // negative length throws NegativeArraySizeException.
            byte[] deviceIdBytes = new byte[length];
            bb.get(deviceIdBytes);
            try
            {
                this.deviceId = new String(deviceIdBytes, "UTF-8");
            }

            catch(UnsupportedEncodingException e)
            {
                throw new RuntimeException(e);
            }

            break;

        default:
            throw new RuntimeException();
        }
    }

    public final boolean matchesDevice(String deviceId)
    {
        return this.deviceId.equalsIgnoreCase(deviceId);
    }

    public final boolean isPermanent()
    {
        return 0 != (flags & 0x00000001);
    }

    public final boolean isExpired()
    {
        // expiration is compared with System.currentTimeMillis, so it is read as epoch
        // milliseconds; permanent licenses never expire.
        return !isPermanent() && expiration < System.currentTimeMillis();
    }
}
