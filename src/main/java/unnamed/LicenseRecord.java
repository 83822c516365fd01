/*
 * Mutable record of one license: its scope, info and extra byte arrays, company name and product
 * id, defaulting to null arrays and empty strings.
 */
package unnamed;

public final class LicenseRecord {
    public int scope = 0;
    public byte[] licenseInfo = null;
    public byte[] extraData = null;
    public String companyName = "";
    public String productId = "";
}
