/*
 * Serializable credentials and target host, passed to the remote assistance authentication
 * handler.
 */
package unnamed;

import java.io.Serializable;

public final class ConnectionSettings implements Serializable {
    public String user;
    public String domain;
    public String password;
    public String clientName;
    public String host;
}
