package unnamed;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

/**
 * RDP X509 certificate chain
 *
 */
public final class CertificateChainParser {
  X509Certificate[] certificates = null;

  /*
   * Layout:
   *
   *    NumCertBlobs (4 bytes): the number of certificates that follow.
   *
   *    CertBlobArray (variable): the certificate blobs.
   *
   *    Padding: skipped, the whole given length is consumed.
   */

  public final int readChain(ReceivingBuffer buffer,
      int offset,
      int length) throws CertificateException {
    int index = offset;
    final int limit = offset + length;
    // read NumCertBlobs (4 bytes)
    int certBlobsCount = buffer.readIntLE(index); index += 4;
    if (certBlobsCount < 0 || certBlobsCount > (limit - index) / 4) {
      throw new CertificateException(
          "Invalid number of certificate blobs: " + certBlobsCount);
    }
    certificates = new X509Certificate[certBlobsCount];
    /*
     * Each certificate blob:
     *
     *    cbCert (4 bytes): the number of bytes in the abCert field.
     *
     *    abCert (variable): the encoded certificate, cbCert bytes long.
     *
     */
    for (int certBlobIndex = 0; certBlobIndex < certBlobsCount; certBlobIndex++) {
      int certBlobLen = buffer.readIntLE(index); index += 4;
      if (certBlobLen < 0 || certBlobLen > limit - index) {
        throw new CertificateException(
            "Invalid certificate blob length: " + certBlobLen);
      }
      byte[] certBlob = new byte[certBlobLen];
      buffer.readBytes(index, certBlob, certBlob.length);
      index += certBlobLen;
      certificates[certBlobIndex] = X509Certificate.getInstance(certBlob);
    }
    return offset + length;
  }
}
