/*
 * Reads a server certificate and builds an RSA public key from it. Version 1 is parsed field by
 * field from little-endian binary, and version 2 is an X.509 chain whose last certificate's key is
 * unpacked through ASN.1. Both branches yield a modulus and an exponent that KeyFactory turns into
 * publicKey, and the returned index points past the consumed bytes.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

public final class RsaCertificateParser {
  public RSAPublicKey publicKey = null;

  public final int parseCertificate(ReceivingBuffer buffer, int start, int end)
      throws RdplibException, IOException, NoSuchAlgorithmException,
          InvalidKeySpecException, CertificateException {
    int index = start;
    BigInteger rsaModulus;
    BigInteger rsaExponent;
    // The top bit is masked off, so 0x80000002, for example, still selects the X.509 branch.
    final int certificateVersion = buffer.readIntLE(index); index += 4;
    switch (certificateVersion & 0x7FFFFFFF) {
      case 1:  // ProprietaryServerCertificate
        {
          // ppc.stream collects the key fields read in this branch.
          StreamHolder ppc = new StreamHolder();
          int signatureAlgId = buffer.readIntLE(index); index += 4;
          // Both algorithm ids must be 1; any other value throws RdplibException.
          if (1 != signatureAlgId) {
            throw new RdplibException(
                "The only supported signature algoritm for Server Proprietary " +
                "Certificate is RSA, server sent: " + signatureAlgId);
          }
          int keyAlgId = buffer.readIntLE(index); index += 4;
          if (1 != keyAlgId) {
            throw new RdplibException(
                "The only supported key algoritm for Server Proprietary " +
                "Certificate is RSA, server sent: " + keyAlgId);
          }
          int publicKeyBlobType = buffer.readUShortLE(index); index += 2;
          // The public key blob must have type 0x0006.
          if (0x0006 != publicKeyBlobType) {
            throw new RdplibException(
                "Incorrect blob type for public key blon: " +
                publicKeyBlobType);
          }
          ppc.stream = new CryptoParams();
          // skip the public key blob length
          index += 2;
          int magic = buffer.readIntLE(index); index += 4;
          if (0x31415352 /* "RSA1" */ != magic) {
            throw new RdplibException(
                "Incorrect magic value for RSA public key: " +
                magic);
          }
          // flags holds the modulus byte count, which is the key length field minus 8 trailing
          // bytes that are skipped after the modulus.
          ppc.stream.flags  = buffer.readIntLE(index) - 8; index += 4;
          int bitlen = buffer.readIntLE(index); index += 4;
          // A 512-bit key needs a length field of 72, which gives 64 = 512 / 8.
          if (ppc.stream.flags != (bitlen / 8)) {
            throw new RdplibException(
                "Incorrect RSA key length without padding: " +
                ppc.stream.flags);
          }
          // skip the data length
          index += 4;
          byte[] pubExpRev = new byte[4];
          // The 4-byte little-endian public exponent comes first and is stored in the field named
          // modulus.
          buffer.readBytes(index, pubExpRev, pubExpRev.length);
          index += pubExpRev.length;
          // reverse bytes to make them big-endian
          RdpUtils.reverse(pubExpRev);
          ppc.stream.modulus = new BigInteger(1, pubExpRev);
          // the next key-length bytes hold the RSA modulus
          byte[] modItems = new byte[ppc.stream.flags];
          buffer.readBytes(index, modItems, modItems.length);
          // Skips the modulus plus its 8 trailing bytes, 64 + 8 = 72 for a 512-bit key.
          index += ppc.stream.flags + 8;
          RdpUtils.reverse(modItems);
          ppc.stream.exponent = new BigInteger(1, modItems);
          // the signature blob follows; it is only skipped
          int signingBlopbKeyBlobType = buffer.readUShortLE(index); index += 2;
          // The signature blob must have type 0x0008; its 16-bit length is read only so that the
          // blob can be stepped over.
          if (0x0008 != signingBlopbKeyBlobType) {
            throw new RdplibException(
                "Incorrect blob type for signature blob: " +
                signingBlopbKeyBlobType);
          }
          int signingBlopbKeyLen = buffer.readUShortLE(index); index += 2;
          // The modulus sits in the field named exponent and the exponent in the one named
          // modulus, so this pairing gives the right values.
          rsaModulus = ppc.stream.exponent;
          rsaExponent = ppc.stream.modulus;
          index += signingBlopbKeyLen;
        }
        break;
      case 2: // X509CertificateChain
        {
          CertificateChainParser ctp = new CertificateChainParser();
          // end counts bytes from start, so the chain gets what remains after the version: start
          // 100 and end 500 give length 496, and index comes back as start + end, 600.
          index = ctp.readChain(buffer, index, end - (index - start));
          // At least two certificates are required, and the key is taken from the last one.
          if (    (null == ctp.certificates) ||
              (ctp.certificates.length < 2)) {
            throw new RdplibException(
                "Invalid X.509 certificate received");
          }
          X509Certificate parent =
              ctp.certificates[ctp.certificates.length - 1];
          PublicKey key = parent.getPublicKey();
          // getEncoded yields SubjectPublicKeyInfo, a sequence of an algorithm identifier and a
          // bit string.
          ASN1InputStream decoder = new ASN1InputStream(key.getEncoded());
          // some ASN.1 magic
          ASN1Sequence seq = (ASN1Sequence)decoder.readObject();
          if (seq.size() != 2) {
            throw new RdplibException(
                "Incorrect format of RSA public " +
                "key sequence in X.509 certificate");
          }
          ASN1BitString subSequenceBs = (ASN1BitString)seq.getObjectAt(1);
          // The bit string holds the PKCS#1 RSAPublicKey sequence, modulus first and then the
          // public exponent.
          decoder = new ASN1InputStream(subSequenceBs.getBytes());
          ASN1Sequence keySeq = (ASN1Sequence)decoder.readObject();
          if (seq.size() != 2) {
            throw new RdplibException(
                "Incorrect format of RSA public " +
                "key sequence in X.509 certificate");
          }
          rsaModulus = ((ASN1Integer)keySeq.getObjectAt(0)).getValue();
          rsaExponent = ((ASN1Integer)keySeq.getObjectAt(1)).getValue();
        }
        break;
      default:
        throw new RdplibException(
            "Unrecognized certificate format:" +
            certificateVersion);
    }
    // shared part
    RSAPublicKeySpec spec =
        new RSAPublicKeySpec(rsaModulus, rsaExponent);
    // Both branches meet here; an unusable modulus or exponent makes generatePublic throw
    // InvalidKeySpecException.
    publicKey = (RSAPublicKey)KeyFactory.getInstance("RSA").
        generatePublic(spec);
    return index;
  }
}
