package unnamed;

import java.util.Vector;

/**
 * Takes the CN from a principal string. When several CN attributes occur, the last one in parse
 * order wins. A null principal leaves commonName null.
 */
final class CommonNameExtractor {
    String commonName;

    public CommonNameExtractor(String principal) {
        if (principal != null) {
            Vector<String> values;
            Vector<String> names;
            DistinguishedNameParser parser;
            parser = new DistinguishedNameParser(principal);
            values = parser.getValues();
            names = parser.getNames();

            for (int i = 0; i < names.size(); ++i) {
                if (names.elementAt(i).equals(DistinguishedNameParser.CN)) {
                    commonName = values.elementAt(i);
                    continue;
                }
                if (names.elementAt(i).equals(DistinguishedNameParser.ATTRIBUTE_A)) {
                    values.elementAt(i);
                    continue;
                }
                if (names.elementAt(i).equals(DistinguishedNameParser.ATTRIBUTE_B)) {
                    values.elementAt(i);
                }
            }
        }
    }
}
