/*
 * Control PDU of type 1 carrying text; writeHeader writes the text as a terminated Unicode string,
 * then the base header.
 */
package unnamed;

public final class ControlStringMessage extends ControlPdu {
    public final int getType()
    {
        return 1;
    }

    public final int writeHeader(SendingBuffer output, int offset)
    {
        RdpUtils.writeUnicodeString(output, this.text, offset, true);
        return super.writeHeader(output, offset);
    }

    public final int skipPayload(ReceivingBuffer buf, int offset) {
        throw new RuntimeException("");
    }
    String text;
}
