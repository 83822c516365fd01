/*
 * Supplies the server's public key as raw bytes; TlsTransportLayer takes them from the peer
 * certificate.
 */
package unnamed;

import java.io.IOException;

public interface PublicKeyProvider
{
    byte[] getServerPublicKey() throws IOException;
}
