/*
 * Holds a header and three cookie commands, each carrying one UUID.
 * InChannel.sendAssociationRequest writes these into a PDU and then sets the header's length,
 * flags and command count.
 */
package unnamed;

import java.util.UUID;

public final class AssociationRequest {

    PduHeader4 header = new PduHeader4();

    CookieCommand ifaceRef;

    CookieCommand transferRef;

    CookieCommand contextRef;

    AssociationRequest(UUID interfaceId, UUID groupId, UUID contextHandle) {

        this.header.init();

        this.ifaceRef = new CookieCommand();
        this.ifaceRef.payload.uuid = interfaceId;

        this.transferRef = new CookieCommand();
        this.transferRef.payload.uuid = groupId;

        this.contextRef = new CookieCommand();
        this.contextRef.payload.uuid = contextHandle;
    }
}
