/*
 * Mutable holder for a single integer version value.
 */
package unnamed;

public final class VersionNumber {
    public int value = 0;
}
