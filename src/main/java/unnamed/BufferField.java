/*
 * Mutable holder for a byte array, its used length and a validity flag.
 */
package unnamed;

public final class BufferField {
    public byte[] data;
    
    public int length;
    
    boolean valid;
}
