/*
 * Decodes a license request body in a fixed order: a 32-byte random value, product info with two
 * length-prefixed unicode strings, a key exchange algorithm list blob, an optional server
 * certificate blob and a scope list. Each stage advances pos, and the next stage starts where it
 * stopped; the scope list is handed whatever remains of totalSize. A wrong blob type or an
 * oversized string length throws RdplibException.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.security.cert.CertificateException;

public final class LicenseRequestParser {

    public RsaCertificateParser serverCert = null;
    public LicenseScopeList scopeList = null;
    public int[] keyExchangeAlgs = null;
    public byte[] randomKey = null;
    public ProductInfoStrings productInfo = null;

    public final int decode(ReceivingBuffer buf, int pos, int totalSize) throws RdplibException, IOException, NoSuchAlgorithmException,
            InvalidKeySpecException, CertificateException {

        final int startPos = pos;

        randomKey = new byte[32];
        buf.readBytes(pos, randomKey, 32);
        pos += 32;

        productInfo = new ProductInfoStrings();
        productInfo.version = buf.readIntLE(pos);
        pos += 4;
        final int companyNameSize = buf.readIntLE(pos);
        pos += 4;
        if ((pos + companyNameSize) > (startPos + 32 + totalSize)) {
            throw new RdplibException("Invalid company name length in License Product Info");
        }

        // company name is UNICODE_STRING and is UNICODE NUL terminated.
        // Disregard NUL character(2 bytes) when read company name.
        if (companyNameSize > 2) {
            // A size of 10 passes 8, dropping the two-byte terminator counted in the size, while
            // pos still advances by all 10.
            productInfo.companyName = buf.readUnicodeString(pos, companyNameSize - 2);
        } else {
            productInfo.companyName = "";
        }
        pos += companyNameSize;

        final int productIdSize = buf.readIntLE(pos);
        pos += 4;
        if ((pos + productIdSize) > (startPos + 32 + totalSize)) {
            throw new RdplibException("Invalid company name length in License Product ID");
        }
        // Product Id is UNICODE_STRING and is UNICODE NUL terminated.
        // Disregard NUL character(2 bytes) when read Product ID.
        if (productIdSize > 2) {
            productInfo.productId = buf.readUnicodeString(pos, productIdSize - 2);
        } else {
            productInfo.productId = "";
        }
        pos += productIdSize;

        final BlobHeader keyExBlob = new BlobHeader();
        pos = keyExBlob.decode(buf, pos);
        if (13 != keyExBlob.blobType) {
            throw new RdplibException("Incorrect blob type for key exchange list: " + keyExBlob.blobType);
        }
        // Algorithm ids are 4 bytes each, so a blobLength of 8 yields two entries.
        keyExchangeAlgs = new int[keyExBlob.blobLength / 4];
        for (int i = 0; i < keyExchangeAlgs.length; i++) {
            keyExchangeAlgs[i] = buf.readIntLE(pos);
            pos += 4;
        }

        // The same BlobHeader object is reused for the certificate blob; a zero length skips both
        // the type check and the parsing, leaving serverCert null.
        pos = keyExBlob.decode(buf, pos);
        if (keyExBlob.blobLength > 0) {
            if (3 != keyExBlob.blobType) {
                throw new RdplibException("Incorrect blob type for server certificate: " + keyExBlob.blobType);
            }

            serverCert = new RsaCertificateParser();
            pos = serverCert.parseCertificate(buf, pos, keyExBlob.blobLength);
        }

        scopeList = new LicenseScopeList();
        // Passes the bytes left of totalSize: if 120 of 200 bytes were consumed, the scope list
        // may use 80.
        pos = scopeList.decode(buf, pos, totalSize - (pos - startPos));
        return pos;
    }
}
