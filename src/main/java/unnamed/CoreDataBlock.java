/*
 * Holds the version read from a server core block, checked to reject unsupported servers.
 */
package unnamed;

public final class CoreDataBlock {
    public int version = 0;

    public CoreDataBlock() {
    }
}
