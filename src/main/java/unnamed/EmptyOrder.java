/*
 * Capability record with no fields: writeTo emits two zero shorts, readFrom consumes nothing and
 * returns 0, and apply always throws.
 */
package unnamed;

public final class EmptyOrder extends Segment {
    public final int writeTo(SendingBuffer pb, int offset_layer)
    {
        pb.writeShortLE(offset_layer += 2, 0);
        pb.writeShortLE(offset_layer += 2, 0);

        return offset_layer;
    }

    public final int readFrom(ReceivingBuffer pb, int offset_layer, int start)
    {
        return 0;
    }

    public final int getCapabilityType()
    {
        return 12;
    }


    public final void apply(RdpLayer gnc)
    {
        throw new RuntimeException();
    }


}
