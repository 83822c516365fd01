/*
 * Incoming training PDU (type 6 in SoundChannel). read takes two little-endian shorts, and process
 * answers with a TrainingConfirmPdu that carries them back.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class TrainingPdu extends SoundPdu
{
    private int ackSequence;
    private int ackValue;


    @Override
    public final void process(SoundChannel channel) throws RdplibException, InterruptedException
    {
        System.out.println("SoundVirtualChannel: received Training PDU (SNDTRAINING)");
        TrainingConfirmPdu confirm;
        (confirm = new TrainingConfirmPdu()).timestamp = this.ackValue;
        confirm.sequenceNumber = this.ackSequence;
        channel.sendPdu(confirm);
    }

    @Override
    public final int write(SendingBuffer buffer)
    {
        throw new RuntimeException();
    }

    @Override
    public final int read(ReceivingBuffer buffer, int offset)
    {
        this.ackSequence = buffer.readUShortLE(offset);
        offset += 2;
        this.ackValue = buffer.readUShortLE(offset);
        offset += 2;

        // A nonzero second field skips that many bytes minus 4. E.g. offset 4 and value 10 move
        // offset from 8 to 14.
        if (this.ackValue != 0)
        {
            offset += this.ackValue - 4;
        }

        return offset;
    }
}
