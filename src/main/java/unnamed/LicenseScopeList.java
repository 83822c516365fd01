/*
 * Decodes a count-prefixed list of scope strings, each held in a type-14 blob of ANSI text, and
 * checks that every blob stays within totalSize from the start of the list.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

public final class LicenseScopeList {
    public String[] scopes = null;

    public final int decode(ReceivingBuffer buf, int pos, int totalSize) throws RdplibException {
        final int startPos = pos;
        int scopeCount = buf.readIntLE(pos);
        pos += 4;
        // Each scope needs at least a 4-byte blob header after the 4-byte count, so a totalSize of
        // 20 allows at most 4 scopes.
        if (scopeCount < 0 || scopeCount > (totalSize - 4) / 4) {
            throw new RdplibException("Incorrect scope count in License Scope List: " + scopeCount);
        }
        scopes = new String[scopeCount];
        for (int i = 0; i < scopeCount; i++) {
            BlobHeader scopeBlob = new BlobHeader();
            pos = scopeBlob.decode(buf, pos);
            if (14 != scopeBlob.blobType) {
                throw new RdplibException("Icorrect blob type in License Scope List:" + scopeBlob.blobType);
            }
            if ((pos + scopeBlob.blobLength) > (startPos + totalSize)) {
                throw new RdplibException("Icorrect blob length in License Scope List");
            }
            // Reads blobLength - 1 bytes, dropping the trailing terminator, but advances by the
            // full blob length.
            scopes[i] = buf.readAnsiString(pos, scopeBlob.blobLength - 1);
            pos += scopeBlob.blobLength;
        }
        return pos;
    }
}
