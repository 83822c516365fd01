/*
 * Plain holder for a license entry's type, length and blob header.
 */
package unnamed;

public final class LicenseEntry {
    public int type = 0;
    public int length = 0;
    public BlobHeader blob = null;
}
