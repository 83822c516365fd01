/*
 * Plain holder for a blob's type, size and byte content.
 */
package unnamed;

public final class ByteBlobInfo {
    public int type = 0;
    public int size = 0;
    public byte[] data = null;
}
