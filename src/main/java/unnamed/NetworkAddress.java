/*
 * Parses "host[:port]" text into a host and TCP port and prints it back, defaulting the port to
 * 3389 and leaving it out of the printed form when it equals 3389.
 */
package unnamed;

import com.fenreto.rdplib.RdplibException;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NetworkAddress implements Serializable
{
    /**
     * The whole string must match: an optional dotted host of letters, digits, '-' and '%', then
     * an optional ':' with digits. An empty string matches and yields host "" and port 3389.
     */
    private static Pattern ADDRESS_PATTERN = Pattern.compile("([-A-Za-z0-9%]+(?:\\.[-A-Za-z0-9%]+)*)?(?:\\:([0-9]+))?");

    public String host = "";
    public int port = -1;

    public NetworkAddress(String s) throws RdplibException {
        Matcher m = ADDRESS_PATTERN.matcher(s);
        if (!m.matches()) {
            throw new RdplibException("Bad address fromat");
        }
        String hostAddress = m.group(1);
        if (hostAddress != null)
            host = hostAddress;
        String portString = m.group(2);
        if (portString != null) {
            try {
                // The pattern admits only digits, so this fails only on values too large for an
                // int, such as ":99999999999".
                port = Integer.parseInt(portString);
            } catch (NumberFormatException e) {
                throw new RdplibException("Bad IP port format, it has to be integer", e);
            }
        }
        // Example: "host1" gets port 3389, while "host1:3390" keeps 3390 and prints back as
        // "host1:3390".
        if (port == -1)
            port = 3389;
    }

    /**
     * Unlike the parsing constructor, this one applies no default: a port of -1 is stored as given
     * and printed as ":-1".
     */
    public NetworkAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public final String toString() {
        return host + (port != 3389 ? ":" + Integer.toString(port) : "");
    }
}
