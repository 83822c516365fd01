/*
 * Writes a three-command PDU (common block, UUID cookie, service message) behind a freshly built
 * header and returns the total size.
 */
package unnamed;

import java.util.UUID;

public final class ContextRequest implements PduWriter {

    private CookieCommand contextHandle = new CookieCommand();

    ContextRequest(UUID contextHandle) {

        this.contextHandle.payload.uuid = contextHandle;
    }

    @Override
    public final int write(ByteWriter buffer) {

        int size = 0;
        size = PduFields.COMMON.write(buffer, size);
        size = this.contextHandle.write(buffer, size);
        size = ServiceMessageCommand.TWO.write(buffer, size);

        PduHeader4 header = new PduHeader4();
        header.init();
        // Size counts only the payload written so far, so adding 20 for the header makes length
        // cover the whole PDU.
        header.length = size + 20;
        header.flags = 16;
        header.commandCount = 3;

        return header.write(buffer, size);
    }


}
