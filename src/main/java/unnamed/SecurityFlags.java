/*
 * Holds the method and flags values written into the block typed 49156.
 */
package unnamed;

public final class SecurityFlags {
    public int encryptionMethod = 0;
    public int flags = 0;

    public SecurityFlags() {
    }
}
