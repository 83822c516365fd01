/*
 * Parses a "host[:port]" server address into host and port, throwing RdplibException for anything
 * that does not match; toString writes it back and leaves the port out when it is the default
 * 5222.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple Connect (XMPP) server address, "host[:port]"; the port defaults to 5222.
 */
public final class ConnectionInfo2
{
    /**
     * The host is one or more labels of letters, digits, '-' or '%' joined by dots, and the port
     * is digits only; for example "a.b:5223" gives host "a.b" and port 5223.
     */
    private static Pattern ADDRESS_PATTERN = Pattern.compile("([-A-Za-z0-9%]+(?:\\.[-A-Za-z0-9%]+)*)(?:\\:([0-9]+))?");

    public String host = "";
    public int port = 5222;

    public ConnectionInfo2(String s) throws RdplibException {
        Matcher m = ADDRESS_PATTERN.matcher(s.trim());
        if (!m.matches()) {
            throw new RdplibException("Bad server address format: " + s);
        }
        host = m.group(1);
        String portString = m.group(2);
        if (portString != null) {
            try {
                // The pattern allows any number of digits, so a port such as "99999999999" still
                // overflows int and ends up in the catch below.
                port = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
                throw new RdplibException("Bad IP port format, it has to be integer", e);
            }
        }
    }

    /**
     * For the built-in default address, which is known to be well formed.
     */
    public ConnectionInfo2(String s, byte unused) {
        try {
            ConnectionInfo2 parsed = new ConnectionInfo2(s);
            host = parsed.host;
            port = parsed.port;
        } catch (RdplibException e) {
            // A malformed address here fails as an unchecked RuntimeException wrapping the parse
            // error.
            throw new RuntimeException(e);
        }
    }

    public final String toString() {
        return host + (port != 5222 ? ":" + Integer.toString(port) : "");
    }
}
