/*
 * Groups a header, three UUID cookie commands and a receive window command.
 * OutChannelSuccessorThread serializes them when it opens a replacement OUT channel, and the
 * writer sets the header's length, flags and count.
 */
package unnamed;

import java.util.UUID;

public final class ConnectionRequest {

    PduHeader4 header = new PduHeader4();

    CookieCommand ifaceRef;

    CookieCommand transferRef;

    CookieCommand contextRef;

    ReceiveWindowSizeCommand receiveWindow;

    ConnectionRequest(UUID interfaceId, UUID groupId, UUID contextHandle) {

        this.header.init();

        this.ifaceRef = new CookieCommand();
        this.ifaceRef.payload.uuid = interfaceId;

        this.transferRef = new CookieCommand();
        this.transferRef.payload.uuid = groupId;

        this.contextRef = new CookieCommand();
        this.contextRef.payload.uuid = contextHandle;

        this.receiveWindow = new ReceiveWindowSizeCommand();
        // The announced window of 32768 bytes is the same size as RingBuffer.data.
        this.receiveWindow.receiveWindowSize = 32768;
    }

}
