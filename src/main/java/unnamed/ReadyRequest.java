/*
 * Shared PDU of a bare header with flags 0x01 and no commands, written as exactly 20 bytes.
 */
package unnamed;

public final class ReadyRequest implements PduWriter {

    public static final ReadyRequest INSTANCE = new ReadyRequest();

    private PduHeader4 header = new PduHeader4();

    ReadyRequest() {
        this.header.init();
        this.header.flags = 0x01;
        this.header.commandCount = 0;
    }

    @Override
    public final int write(ByteWriter buffer) {

        int offset = 0;

        // 20 is the header alone, matching the size + 20 rule of the other writers with no
        // payload.
        this.header.length = 20;
        offset = this.header.write(buffer, offset);

        return offset;
    }


}
