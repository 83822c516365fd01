package unnamed;

import com.fenreto.rdplib.RdplibException;

/**
 * A sound channel PDU that reads itself from and writes itself to a buffer
 * and may act on what it has read.
 */
public abstract class SoundPdu {
    public void process(SoundChannel channel) throws RdplibException, InterruptedException {
    }

    public abstract int read(ReceivingBuffer vin, int offset);

    public abstract int write(SendingBuffer buf);
}
