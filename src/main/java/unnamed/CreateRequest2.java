/*
 * Writes a two-command PDU, a UUID cookie and a service message, then a header. Fields go from the
 * buffer end backwards, so the header, written last, comes first on the wire.
 */
package unnamed;

import java.util.UUID;

public final class CreateRequest2 implements PduWriter {

    private CookieCommand cookie1 = new CookieCommand();

    CreateRequest2(UUID contextHandle) {

        this.cookie1.payload.uuid = contextHandle;
    }

    @Override
    public final int write(ByteWriter buffer) {

        int size = 0;
        size = this.cookie1.write(buffer, size);
        size = ServiceMessageCommand.TWO.write(buffer, size);

        PduHeader4 header = new PduHeader4();
        header.init();
        // Length is the payload plus the 20 header bytes.
        header.length = size + 20;
        header.flags = 16;
        header.commandCount = 2;

        return header.write(buffer, size);
    }


}
