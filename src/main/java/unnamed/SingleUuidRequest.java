/*
 * Holds a freshly initialized header and one cookie command carrying a single UUID, for a writer
 * to serialize.
 */
package unnamed;

import java.util.UUID;

public final class SingleUuidRequest {

    PduHeader4 header = new PduHeader4();

    CookieCommand uuidRef;

    SingleUuidRequest(UUID uuid) {
        this.header.init();
        this.uuidRef = new CookieCommand();
        this.uuidRef.payload.uuid = uuid;
    }
}
