/*
 * Parses a distinguished-name string with Bouncy Castle's X509Name and keeps the value of its CN
 * attribute in commonName.
 */
package unnamed;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

import java.util.Vector;

final class CommonNameExtractor {
    /**
     * Stays null when the principal is null or has no CN attribute.
     */
    String commonName;

    public CommonNameExtractor(String principal) {
        if (principal != null) {
            Vector<String> values;
            Vector<ASN1ObjectIdentifier> names;
            X509Name parser;
            parser = new X509Name(principal);
            values = parser.getValues();
            names = parser.getOIDs();

            for (int i = 0; i < names.size(); ++i) {
                // OIDs and values are parallel vectors. When several CN attributes occur, the last
                // one wins.
                if (names.elementAt(i).equals(X509Name.CN)) {
                    commonName = values.elementAt(i);
                    continue;
                }
                if (names.elementAt(i).equals(X509Name.OU)) {
                    values.elementAt(i);
                    continue;
                }
                if (names.elementAt(i).equals(X509Name.O)) {
                    values.elementAt(i);
                }
            }
        }
    }
}
