/*
 * Plain holder for a version, domain, hostname, username and hwid bytes.
 */
package unnamed;

public final class LicenseRequestInfo {
    public int version = 0;
    public String domain;
    public String hostname;
    public String username;
    public byte[] hwid = null;
}
